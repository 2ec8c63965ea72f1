package com.ixrorio.hsp.core;

/** Header of every request and answer struct: who asks (filled by MashupMessageUtil.makeHeader) and the server's status. */
public class MashupHeader {
    public int gameNo;
    public long memberNo;
    public String ticket;
    public int status;
    public String message;
}
