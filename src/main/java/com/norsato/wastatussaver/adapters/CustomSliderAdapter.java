package com.norsato.wastatussaver.adapters;

/**
 * Only the type of a field of ShowPictureItems; nothing creates or calls it.
 */
public class CustomSliderAdapter {
}
