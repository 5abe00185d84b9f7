/*
 * Subclasses the AndroidX FileProvider unchanged, giving it its own class name.
 */
package com.cloud.web.market.provider;

import androidx.core.content.FileProvider;

public class MarketFileProvider extends FileProvider {

}
