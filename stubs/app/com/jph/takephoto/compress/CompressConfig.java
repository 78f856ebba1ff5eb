// Stand-in for the TakePhoto library (com.jph.takephoto, not served by a registry): only the members
// LFBaseTakePhotoActivity calls.
package com.jph.takephoto.compress;

/** How a taken photo is compressed (the app passes none). */
public class CompressConfig {
}
