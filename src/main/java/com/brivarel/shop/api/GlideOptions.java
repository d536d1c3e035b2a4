package com.brivarel.shop.api;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores as its defaults.
 */
public class GlideOptions extends RequestOptions {
}
