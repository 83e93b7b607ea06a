/*
 * Contract for reading the current program string and for setting the local and global program
 * names plus an artist name.
 */
package com.quaralia.radio.interfaces;

public interface RadioVibesProgramDisplayer {

    String getActualProgram();

    void setProgram(String actualProgramLocalName,
                               String actualProgramGlobalName, String artistName);
}
