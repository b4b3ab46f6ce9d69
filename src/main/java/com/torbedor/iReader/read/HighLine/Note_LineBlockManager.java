/*
 * Declares an empty final class with no fields or methods.
 */
package com.torbedor.iReader.read.HighLine;

public final class Note_LineBlockManager
{
}
