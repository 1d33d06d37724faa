/*
 * Playback-style control states whose toString gives lowercase text, e.g. PAUSE prints "pause".
 */
package br.com.dorterix.arkoci.persistence.beans;

public enum ControlEnum {

    PLAY("play"), PAUSE("pause"), STOP("stop");

    private final String description;

    ControlEnum(String description) {
        this.description = description;
    }

    @Override
    public String toString(){
        return this.description;
    }
}
