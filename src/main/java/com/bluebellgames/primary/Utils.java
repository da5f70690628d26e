/*
 * Holds two static helpers: nearest-neighbour image scaling, and a text value kept in record 1 of
 * a named RMS store. readRecord and writeRecord both use the platform default encoding.
 */
package com.bluebellgames.primary;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Utils {

  /**
   * Returns null when the resource cannot be read. createRGBImage with true keeps each pixel's
   * alpha.
   */
  public static final Image loadScaledImage(String path, int width, int height) {
    Image source;
    try {
      source = Image.createImage(path);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();
    int[] sourcePixels = new int[sourceWidth * sourceHeight];
    source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Multiplying before dividing picks source row y*sourceHeight/height and column
        // x*sourceWidth/width, rounded down. Example: scaling 100 wide to 25, target x=3 reads
        // source column 300/25 = 12.
        pixels[y * width + x] = sourcePixels[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
      }
    }
    return Image.createRGBImage(pixels, width, height, true);
  }

  public static final String readRecord(String name) {
    try {
      // Passing false means a missing store throws a RecordStoreException, which returns "" just
      // as an empty store does.
      RecordStore store = RecordStore.openRecordStore(name, false);
      try {
        return store.getNumRecords() == 0 ? "" : new String(store.getRecord(1));
      } finally {
        // The finally block closes the store even when the value is returned.
        store.closeRecordStore();
      }
    } catch (RecordStoreException e) {
      return "";
    }
  }

  public static final void writeRecord(String name, String value) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      byte[] data = value.getBytes();
      // The first write adds the record and later writes overwrite record 1. That keeps a single
      // record per store, which readRecord reads back.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // On failure the value is not saved, and only the stack trace is printed.
      e.printStackTrace();
    }
  }
}
