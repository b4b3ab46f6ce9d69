/*
 * A marker interface with no methods; implementing it adds no callbacks.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ListenerDialogListOnItemClick
{
}
