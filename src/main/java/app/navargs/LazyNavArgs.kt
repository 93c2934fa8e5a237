package app.navargs

import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.navigation.NavArgs
import java.lang.reflect.Method
import kotlin.reflect.KClass

/**
 * Lazy initializer for reading the navigation arguments from the Bundle into the
 * [NavArgs] using reflection, caching the result after the first access
 *
 * @param argsClass Kotlin class of the NavArgs
 * @param bundleProvider A function that provides the Bundle of the arguments
 */
class LazyNavArgs<Args : NavArgs>(
    private val argsClass: KClass<Args>,
    private val bundleProvider: () -> Bundle
) : Lazy<Args> {

    /**
     * Stays null until value is first read, so isInitialized() is true only after a successful
     * fromBundle call.
     */
    private var cachedArgs: Args? = null

    /**
     * Until a result is cached, each read calls bundleProvider again. The fromBundle Method is
     * looked up once per args class through NavArgsCache.
     */
    override val value: Args
        get() = cachedArgs ?: bundleProvider.invoke().let { bundle ->

            val method = NavArgsCache.methods[argsClass] ?: argsClass.java
                .getMethod("fromBundle", *NavArgsCache.paramTypes)
                .apply { NavArgsCache.methods[argsClass] = this }

            // fromBundle is static, so the receiver is null and the bundle is the only argument.
            @Suppress("UNCHECKED_CAST")
            val args = method.invoke(null, bundle) as Args
            cachedArgs = args
            args
        }

    override fun isInitialized(): Boolean = cachedArgs != null
}

/**
 * The fromBundle methods found so far, per args class (the navigation library keeps its own such
 * cache internal to it).
 */
internal object NavArgsCache {
    val methods = ArrayMap<KClass<out NavArgs>, Method>()
    val paramTypes = arrayOf(Bundle::class.java)
}
