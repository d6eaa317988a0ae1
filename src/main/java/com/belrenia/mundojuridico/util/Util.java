/*
 * Static helpers for an Android app: a network check, search highlighting that ignores case and
 * accents, Base64 conversion of bitmaps, and saving and loading bitmaps in app-private storage.
 * The search helpers compare through normalize and use the match indexes found in the normalized
 * text as span positions in the original text. getHiglistCount and getHiglistStarts walk matches
 * the same way, so a caller can size the starts array from the count. The methods share no state.
 */
package com.belrenia.mundojuridico.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;

import com.belrenia.mundojuridico.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

public class Util {

  /**
   * Returns true only when an active network exists, is connected and is available; with no active
   * network, getActiveNetworkInfo gives null and the result is false.
   */
  public static boolean hasConnections (Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
  }

  /**
   * The form that searches compare: accents taken off (NFD, combining marks dropped) and
   * lowercased. A precomposed accented letter stays one character, so indexes match the original
   * text.
   */
  private static String normalize(String text) {
    return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
  }

  /**
   * Returns an array of the given length holding the start index of each non-overlapping match of
   * toHiglist in fullText. length must be at least the match count from getHiglistCount, or the
   * write at buff[count] overflows. Slots past the last match stay 0, so a null or empty query
   * gives all zeros.
   */
  public static int[] getHiglistStarts (String toHiglist, String fullText, int length) {
    int[] buff = new int[length];

    if (toHiglist != null && !toHiglist.isEmpty()){

      toHiglist = normalize(toHiglist);

      String normalizedText = normalize(fullText);

      int startPos = normalizedText.indexOf(toHiglist);

      int count = 0;
      if (startPos != -1) {

        while (startPos >= 0) {
          // The next search begins after this match, so matches never overlap: "aa" in "aaaa"
          // gives starts 0 and 2, not 1.
          int spanEnd = Math.min(toHiglist.length() + startPos, fullText.length());
          buff[count] = startPos;
          startPos = normalizedText.indexOf(toHiglist, spanEnd);
          count++;
        }
      }
    }
    return buff;
  }

  /**
   * Counts the same non-overlapping matches that getHiglistStarts records, using the same step; a
   * null or empty query gives 0.
   */
  public static int getHiglistCount (String toHiglist, String fullText) {
    int count = 0;
    if (toHiglist != null && !toHiglist.isEmpty()){

      toHiglist = normalize(toHiglist);

      String normalizedText = normalize(fullText);

      int startPos = normalizedText.indexOf(toHiglist);

      if (startPos > -1) {
        while (startPos >= 0) {
          count++;
          int spanEnd = Math.min(toHiglist.length() + startPos, fullText.length());
          startPos = normalizedText.indexOf(toHiglist, spanEnd);
        }
      }
    }
    return count;
  }

  /**
   * Sets a laranjah background from start for the query's length, clipped to fullText's length, on
   * spanText itself, which is also returned. For example, start 10 with "lei" colours 10 to 13.
   */
  public static CharSequence highlightLaranja (Spannable spanText, int start, String toHiglist, String fullText, Context context) {


    int spanStart = Math.min(start, fullText.length());
    int spanEnd = Math.min(toHiglist.length() + start, fullText.length());
    spanText.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.laranjah)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanText;
  }

  /**
   * Same as highlightLaranja, but with the amareloh colour.
   */
  public static CharSequence highlightAmarelo (Spannable spanText, int start, String toHiglist, String fullText, Context context) {

    int spanStart = Math.min(start, fullText.length());
    int spanEnd = Math.min(toHiglist.length() + start, fullText.length());
    spanText.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.amareloh)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanText;
  }

  /**
   * Colours every non-overlapping match with orange. With no match or an empty search, it returns
   * originalText itself as a plain String; otherwise it returns a new SpannableString.
   */
  public static CharSequence highlight (String search, String originalText, Context context) {
    CharSequence s = originalText;
    search = normalize(search);

    // ignore case and accents
    String normalizedText = normalize(originalText);

    int start = normalizedText.indexOf(search);
    // The empty check is required: indexOf("", n) returns n, so spanEnd would never move and the
    // loop would not end.
    if (start != -1 && !search.isEmpty()) {
      s = new SpannableString(originalText);

      while (start >= 0) {
        int spanStart = Math.min(start, originalText.length());
        int spanEnd = Math.min(search.length() + start, originalText.length());

        ((Spannable) s).setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.orange)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = normalizedText.indexOf(search, spanEnd);
      }
    }

    return s;
  }

  /**
   * Round-trips the text through UTF-8 bytes; if the exception path is taken, the input is
   * returned as it was.
   */
  public static String encodeUTF (String mystring) {
    try {
      byte[] mystringBytes = mystring.getBytes("UTF-8");
      mystring =new String(mystringBytes,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return mystring;
  }


  /**
   * A null bitmap gives "". PNG is lossless, so the quality 20 has no effect; DEFAULT flags put
   * line breaks in the output.
   */
  public static String encodeTobase64 (Bitmap image) {
    String imageEncoded = "";
    if (image != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.PNG, 20, baos);

      byte[] b = baos.toByteArray();
      imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
    }
    return imageEncoded;
  }

  /**
   * Reverses encodeTobase64: flag 0 is DEFAULT, and "" gives null. Bytes that are not an image
   * also give null from decodeByteArray.
   */
  public static Bitmap decodeBase64 (String input) {
    Bitmap bmp = null;
    if (!input.equalsIgnoreCase("")) {
      byte[] decodedByte = Base64.decode(input, 0);
      bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    return bmp;
  }

  /**
   * Writes the bitmap as PNG to an app-private file. A null name does nothing, and I/O exceptions
   * are caught with no sign to the caller.
   */
  public static void saveFile (Context context, Bitmap b, String picName) {
    if (picName != null) {
      try {

        // Keeps only the last path segment, because openFileOutput rejects names containing a
        // separator: "img/cat/logo.png" becomes "logo.png".
        if (picName.indexOf("/") != -1) {
          String[] imgs = picName.split("/");
          picName = imgs[imgs.length - 1];
        }

        FileOutputStream fos = context.openFileOutput(picName, Context.MODE_PRIVATE);
        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
      } catch (FileNotFoundException e) {
      } catch (IOException e) {
      }
    }
  }

  /**
   * Reads back a file written by saveFile, trimming the name by the same rule so a path-like name
   * finds the same file. A missing file, a null name or an undecodable file gives null.
   */
  public static Bitmap loadBitmap (Context context, String picName) {
    Bitmap b = null;
    try {

      if (picName.indexOf("/") != -1) {
        String[] imgs = picName.split("/");
        picName = imgs[imgs.length - 1];
      }

      FileInputStream fis = context.openFileInput(picName);
      b = BitmapFactory.decodeStream(fis);
      fis.close();

    } catch (FileNotFoundException e){
    } catch (IOException e){
    } catch (NullPointerException e){
    }
    return b;
  }
}
