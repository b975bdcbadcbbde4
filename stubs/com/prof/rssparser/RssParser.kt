// Stands in for the RSS parser library the app was built with (shipped under ProGuard names; its
// classes fit com.prof.rssparser's Article, Channel and Parser), which no registry here serves.
// It parses the feed XML it is given: a Channel holds the document's elements, toList(tag) gives
// each <tag> element's child texts by name, and articles are the <item> elements.
package com.prof.rssparser

import android.util.Xml
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

data class Article(val title: String?, val link: String?, val pubDate: String?)

class Channel private constructor(private val elements: List<Element>) {
    private class Element(val name: String) {
        val children = mutableListOf<Element>()
        val text = StringBuilder()
    }

    /** The items of the feed, in document order. */
    val articles: List<Article>
        get() = toList("item").map { Article(it["title"], it["link"], it["pubDate"]) }

    /** Each <tag> element of the document, as its child elements' texts by name. */
    fun toList(tag: String): List<Map<String, String?>> =
        elements.filter { it.name == tag }.map { element ->
            element.children.associate { it.name to it.text.toString().trim() }
        }

    companion object {
        fun with(input: InputStream): Channel {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)
            val all = mutableListOf<Element>()
            val open = ArrayDeque<Element>()
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        val element = Element(parser.name)
                        open.lastOrNull()?.children?.add(element)
                        open.addLast(element)
                        all.add(element)
                    }
                    XmlPullParser.TEXT -> open.lastOrNull()?.text?.append(parser.text)
                    XmlPullParser.END_TAG -> open.removeLast()
                }
                event = parser.next()
            }
            return Channel(all)
        }
    }
}

class Parser {
    /** Fetches the feed at the URL and parses it; blocks, so call it off the main thread. */
    fun getChannel(url: String): Channel = URL(url).openStream().use { Channel.with(it) }
}

/** The item's pubDate (RFC 822, as RSS writes it) as a Date, or null when it has none. */
fun Map<String, String?>.toDate(): Date? =
    this["pubDate"]?.let {
        try {
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(it)
        } catch (e: java.text.ParseException) {
            null
        }
    }
