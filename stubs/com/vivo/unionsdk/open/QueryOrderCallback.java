// Stand-in for vivo's union SDK (not on Maven Central; its login, pay and order services are not
// rebuilt here): the callback the plug-in implements.
package com.vivo.unionsdk.open;

public interface QueryOrderCallback {
    void onResult(int retCode, OrderResultInfo orderResultInfo);
}
