package com.valrezo.tools;

public interface LogListener
{
    public void log(String s);
}
