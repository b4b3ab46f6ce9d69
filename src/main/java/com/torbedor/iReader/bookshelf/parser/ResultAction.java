/*
 * Generic action that computes and returns a value of type T.
 */
package com.torbedor.iReader.bookshelf.parser;

public interface ResultAction<T>
{
    public T execute();
}
