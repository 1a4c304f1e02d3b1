/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.zallaren.common.tool;

import androidx.core.content.FileProvider;

public class MFileProvider
extends FileProvider
{
}
