package standin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the device's boot class loader. Resources made with the public constructors
 * (the support library's TintResources) load drawable classes named in framework XML through
 * ClassLoader.getSystemClassLoader(), which on a device holds the framework; under Robolectric it
 * is the JVM's, whose copies are not the sandbox's classes. This loads them from the framework's
 * own class loader instead.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

	@Implementation
	protected Drawable inflateFromClass(String className) {
		try {
			return Class.forName(className, true, Drawable.class.getClassLoader())
					.asSubclass(Drawable.class).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Error creating " + className, e);
		}
	}
}
