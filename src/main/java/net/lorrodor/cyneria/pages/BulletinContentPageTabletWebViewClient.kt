/*
 * A file-private WebViewClient subclass, left with all default WebViewClient behaviour.
 */
package net.lorrodor.cyneria.pages

import android.webkit.WebViewClient

private class BulletinContentPageTabletWebViewClient : WebViewClient()
