/*
 * No-argument function object whose invocation does nothing.
 */
package com.torbedor.ReadComponent.ReadModule.ui

object EmptyAction : () -> Unit {
    override fun invoke() {

    }

}
