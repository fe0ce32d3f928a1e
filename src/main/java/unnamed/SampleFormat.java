package unnamed;

/**
 * Sample formats the recorder reads from the microphone. Only 16-bit PCM is used: it is what
 * LameUtil encodes.
 */
public enum SampleFormat {
    PCM_16BIT
}
