/*
 * Holds one file system's name and three space figures as longs, filled either by the
 * four-argument constructor or by the setters. The figures are stored as given, with usedSpace
 * never derived from totalSpace and usableSpace, so callers must supply consistent values.
 */
package com.zalrevan.engine.ws.common;

public class FileSystemInfo {
    private String name;
    private long totalSpace;
    private long usableSpace;
    private long usedSpace;
    public FileSystemInfo() {}
    public FileSystemInfo(String name, long totalSpace, long usableSpace, long usedSpace) {
        this.name = name;
        this.totalSpace = totalSpace;
        this.usableSpace = usableSpace;
        this.usedSpace = usedSpace;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }
    public long getTotalSpace() {
        return totalSpace;
    }
    public void setUsableSpace(long usableSpace) {
        this.usableSpace = usableSpace;
    }
    public long getUsableSpace() {
        return usableSpace;
    }
    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }
    public long getUsedSpace() {
        return usedSpace;
    }
}
