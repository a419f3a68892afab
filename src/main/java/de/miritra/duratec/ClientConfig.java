package de.miritra.duratec;

/**
 * Liste der wählbaren Optionen, die Einfluss auf das Verhalten der App nehmen
 */
public class ClientConfig {

    public static final boolean isDuratecActive = false;
    /**
     * Compile-time switch; onCreate persists it as the Vpos flag.
     */
    public static final boolean isVposActive = true;

    private ClientConfig() {

    }
}
