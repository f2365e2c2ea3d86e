// Replacement for the image utils library (not served): where a loaded image came from (Picasso's LoadedFrom).
package com.xtremelabs.imageutils;

public enum ImageReturnedFrom {
    MEMORY, DISK, NETWORK
}
