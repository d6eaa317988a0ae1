package com.belrenia.mundojuridico;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageCacheutil {

    /**
     * Metodo com 2 parametros de verificar imagem. A url e o hashcode. Se a imagem estiver no cache de disco valida, se nao apaga
     */
    public static void verifyImage(String imageurl, String hashorig) {
        // Relies on ImageLoader having been initialised in ApplicationController.onCreate. The LRU
        // disk cache gives no file for an image it doesn't hold.
        File file = ImageLoader.getInstance().getDiskCache().get(imageurl);
        if (file != null && file.exists()) {
            // The cached file is deleted if its SHA1 cannot be computed or differs from hashorig,
            // compared ignoring case.
            String hashcode = Hashutil.SHA1(file);
            if (hashcode != null) { //testa se o código é válido
                if (!hashcode.equalsIgnoreCase(hashorig)) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * With no expected hash, the file is deleted only when its SHA1 cannot be computed.
     */
    public static void verifyImage(String imageurl) {
        File file = ImageLoader.getInstance().getDiskCache().get(imageurl);
        if (file != null && file.exists()) {
            String hashcode = Hashutil.SHA1(file);
            if (hashcode == null) {
                file.delete();
            }
        }
    }
}
