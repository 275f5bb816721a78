/*
 * A file-private WebViewClient subclass that overrides no default behaviour.
 */
package net.lorrodor.cyneria.pages

import android.webkit.WebViewClient

private class BulletinContentPageMobileWebViewClient : WebViewClient()
