/*
 * Declares one no-argument callback for code to be called back through.
 */
package com.velritra;

public interface MyCallback
{
    void callback();
}
