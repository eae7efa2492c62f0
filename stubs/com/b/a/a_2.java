package com.b.a;

/**
 * Stand-in for a crash-reporting SDK's kit, kept under its obfuscated name.
 */
public class a_2
{
}
