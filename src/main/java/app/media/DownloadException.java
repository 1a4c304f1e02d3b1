/*
 * Abstract IOException subtype adding no members, so only its subclasses can be thrown.
 */
package app.media;

import java.io.IOException;

public abstract class DownloadException extends IOException {

}
