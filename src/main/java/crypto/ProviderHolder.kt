package crypto

import java.security.Provider

class ProviderHolder(val kind: Int) {
    /** The security provider to use; null means the platform default. */
    var provider: Provider? = null
}
