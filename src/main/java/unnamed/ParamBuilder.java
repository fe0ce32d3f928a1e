/*
 * Declares a chainable builder: each setter takes one typed option, a ParamObject or text and
 * returns a ParamBuilder, and only the option setters require non-null arguments.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ParamBuilder {
    ParamBuilder setBoolOption(@NonNull BoolOption boolOption);

    ParamBuilder setByteOption(@NonNull ByteOption byteOption);

    ParamBuilder setDoubleOption(@NonNull DoubleOption doubleOption);

    ParamBuilder setFloatOption(@NonNull FloatOption floatOption);

    ParamBuilder setIntOption(@NonNull IntOption intOption);

    ParamBuilder setListOption(@NonNull ListOption listOption);

    ParamBuilder setLongOption(@NonNull LongOption longOption);

    ParamBuilder setParamObject(ParamObject paramObject);

    ParamBuilder setText(String text);
}
