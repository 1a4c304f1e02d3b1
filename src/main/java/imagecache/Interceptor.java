/*
 * Single-method hook that turns an x_2 request into a z_2 result and may throw IOException.
 */
package imagecache;

import net.http.body.x_2;
import net.http.body.z_2;

import java.io.IOException;

public interface Interceptor {
    z_2 intercept(x_2 request) throws IOException;
}
