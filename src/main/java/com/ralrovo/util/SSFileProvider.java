package com.ralrovo.util;

import androidx.core.content.FileProvider;

/**
 * The provider behind SSFileUtil's authority "com.callario.yutupro.fp.fileProvider". A provider class serves one
 * authority here, so this one stands beside the album's FileProvider.
 */
public class SSFileProvider extends FileProvider {
}
