/*
 * Adds nothing to FileProvider; all behaviour comes from the androidx base class.
 */
package com.lorrelor.soundrecorder;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
