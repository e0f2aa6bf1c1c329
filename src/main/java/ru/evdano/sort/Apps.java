/*
 * Lazily created shared holder of a single in-memory sound flag, which starts false until
 * setEnablesound changes it.
 */
package ru.evdano.sort;

public class Apps {
    static Apps instance;
    public static Apps getInstance(){
        if (instance==null){
            instance = new Apps();
        }
        return instance;
    }
    boolean enablesound= false;

    public boolean getEnablesound() {
        return enablesound;
    }

    public void setEnablesound(boolean enablesound) {
        this.enablesound = enablesound;
    }
}
