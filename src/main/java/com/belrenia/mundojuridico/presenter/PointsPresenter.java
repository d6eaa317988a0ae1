/*
 * Holds the current point, comment and user location in static fields shared across screens, and
 * offers static helpers that launch phone, map, email and browser intents. Overloads without an
 * explicit target read mPoint, so it must be set before they are called.
 */
package com.belrenia.mundojuridico.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.belrenia.mundojuridico.model.Comment;
import com.belrenia.mundojuridico.model.Ponto;

public class PointsPresenter {
    
    public static Ponto mPoint;
    
    public static Comment mComment;
    
    public static LatLng mMyLocation;
    
    public static void callPhone(Context context) {
        callPhone(mPoint.phone, context);
    }
    
    public static void callPhoneAdvogado(Context context, String telefone) {
        callPhone(telefone, context);
    }
    
    public static void callPhone(String telefone, Context context) {
        // Drops every character that is not a digit or dot, so "(61) 3333-4444" becomes
        // "6133334444".
        String phoneCleaned = telefone.replaceAll("[^\\d.]", "");
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneCleaned));
        context.startActivity(intent);
    }
    
    public static void traceRoute(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", mPoint.latitude, mPoint.longitude)));
        context.startActivity(intent);
    }
    
    public static void traceRouteAdvogado(Context context, double latitude, double longitude) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", latitude, longitude)));
        context.startActivity(intent);
    }
    
    public static void sendEmail(Context context) {
        sendEmail(mPoint.email, context);
    }
    
    public static void sendEmailAdvoagdo(Context context, String email) {
        sendEmail(email, context);
    }
    
    public static void sendEmail(String para, Context context) {
        // Only the recipient is filled in; subject and body are left to the chosen mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{para});
        context.startActivity(Intent.createChooser(emailIntent, "Enviar email:"));
    }
    
    
    public static void viewSite(String site, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        context.startActivity(Intent.createChooser(intent, "Abrir site:"));
    }
    
    /**
     * The switch is case-sensitive, so an uppercase letter or any unlisted letter maps to
     * "Outros".
     */
    public static String getType(char type) {
        String types = "";
        switch (type) {
            case 's':
                types = "Seção";
                break;
            case 'v':
                types = "Vara";
                break;
            case 'z':
                types = "Zona";
                break;
            case 't':
                types = "Turma";
                break;
            case 'c':
                types = "Câmara";
                break;
            default:
                types = "Outros";
                break;
        }
        return types;
    }
    
    
}
