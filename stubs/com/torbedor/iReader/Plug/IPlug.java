// Stand-in for the plugin SDK's IPlug (a plugin class loaded from a plugin package): the host
// hands a plugin its platform adapter.
package com.torbedor.iReader.Plug;

public interface IPlug {
    void setPlatform(Object platform);
}
