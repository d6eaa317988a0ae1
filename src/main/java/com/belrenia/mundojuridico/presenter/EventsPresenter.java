/*
 * Keeps one Evento in a static field, visible to any code in the process.
 */
package com.belrenia.mundojuridico.presenter;

import com.belrenia.mundojuridico.model.Evento;

public class EventsPresenter {

    public static Evento mEvent;

}
