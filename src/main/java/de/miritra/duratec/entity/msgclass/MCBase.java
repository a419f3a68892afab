/*
 * Base for JSON messages that carry a msgClass name. Gson turns JSON text into an instance of this
 * class or a subclass, and turns an instance back into JSON bytes, which toString decodes as UTF-8
 * text.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.GsonBuilder;

@SuppressWarnings("rawtypes")
public class MCBase {
    /*** Attribútumok ***/
    protected String msgClass;

    /*** Getterek, Setterek ***/
    public String getMsgClass() {
        return msgClass;
    }

    /*** Static Metódusok ***/
    public static MCBase fromJson(String string){
        return fromJson(string, MCBase.class);
    }

    /**
     * Each call builds a default Gson. c must be MCBase or a subclass, otherwise the cast throws
     * ClassCastException.
     */
    public static MCBase fromJson(String string, Class c){
        return (MCBase) new GsonBuilder().create().fromJson(string, c);
    }
    /*** Metódusok ***/
    public byte[] getJsonBytes(){
        return new GsonBuilder().create().toJson(this).getBytes();
    }
    @Override
    public String toString(){
        try {
            return new String(getJsonBytes(), "UTF-8");
        } catch (Exception e){
            return super.toString();
        }
    }
}
