package com.belrenia.mundojuridico.util.network.image;

import android.graphics.Bitmap;

/**
 * A bitmap kept under the name of its image file (the last segment of its URL).
 */
public class ImgPinos {

  private String name;
  private Bitmap imgBitmap;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Bitmap getImgBitmap() {
    return imgBitmap;
  }

  public void setImgBitmap(Bitmap imgBitmap) {
    this.imgBitmap = imgBitmap;
  }

}
