/*
 * A Robolectric shadow for VpnService.Builder, applied through TunnelTest's Config. Its setters
 * only return the real builder so that the service's chained calls keep working, and establish
 * returns null, so no tun descriptor is ever produced.
 */
package id.mimelio.sshtunnelmaker.service

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * The device's VPN interface does not exist on the JVM: the builder takes the settings and
 * establish() gives no tun descriptor, as Android does when the VPN cannot be set up.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Robolectric injects the shadowed instance here; returning it keeps chains such as addAddress
     * followed by addRoute intact.
     */
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder = builder

    @Implementation
    fun establish(): ParcelFileDescriptor? = null
}
