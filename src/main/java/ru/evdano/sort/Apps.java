package ru.evdano.sort;

/**
 * Process-wide sound flag. It lives only in memory, starts off, and is not persisted.
 */
public class Apps {
    static Apps Instance;
    public static Apps getInstance(){
        if (Instance==null){
            Instance = new Apps();
        }
        return Instance;
    }
    boolean enablesound= false;

    public boolean getEnablesound() {
        return enablesound;
    }

    public void setEnablesound(boolean enablesound) {
        this.enablesound = enablesound;
    }
}
