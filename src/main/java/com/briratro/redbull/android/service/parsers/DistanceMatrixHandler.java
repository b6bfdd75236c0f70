/*
 * Builds a list of distances, one entry per element tag, and stores it in the owning parser's
 * distances field. A status outside any element decides whether a list exists at all; a status
 * inside an element decides whether that element adds its distance value or null.
 */
package com.briratro.redbull.android.service.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes its results into owner.distances, not into a field of its own.
 */
final class DistanceMatrixHandler extends DefaultHandler
{
  public final List getList()
  {
    return this.owner.distances;
  }

  public final void characters(char[] ac, int i, int j)
  {
    this.buffer.append(ac, i, j);
  }

  public final void endDocument()
    throws SAXException
  {
    super.endDocument();
  }

  public final void endElement(String uri, String localName, String name)
  {
    if (localName.equals("distance")) {
      inDistance = false;
    } else if (localName.equals("status")) {
      // Top-level status: "OK" starts a new empty list, anything else sets the list to null, so
      // later elements add nothing.
      if (!inElement) {
        String str = this.buffer.toString();
        if ((str != null) && (str.equals("OK")))
          this.owner.distances = new ArrayList();
        else
          this.owner.distances = null;
      }
      else if (inElement) {
        String str = this.buffer.toString();
        statusOk = (str != null) && (str.equals("OK")) ? true : false;
      }
    } else if ((inDistance) && (localName.equals("value"))) {
      String str = this.buffer.toString();
      // Only a value inside distance counts; value tags outside a distance element are skipped.
      // Empty text gives -1, and non-numeric text makes parseInt throw.
      value = (str != null) && (str.length() > 0) ? Integer.parseInt(str) : -1;
    } else if (localName.equals("element")) {
      if (this.owner.distances != null) {
        // For a first element with status OK and value 1200 and a second element with any other
        // status, the list becomes [1200, null].
        this.owner.distances.add(statusOk ? Integer.valueOf(value) : null);
      }

      inElement = false;
    }
  }

  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
  }

  public final void startElement(String uri, String localName, String name, Attributes attributes)
  {
    this.buffer.setLength(0);
    if (localName.equals("element"))
      inElement = true;
    else if (localName.equals("distance"))
      inDistance = true;
  }

  private DistanceMatrixHandler(DistanceMatrixParser paramDistanceMatrixParser)
  {
    this.buffer = new StringBuffer();
    this.inElement = false;
    this.inDistance = false;
    this.statusOk = false;
    this.value = 0;
    this.owner = paramDistanceMatrixParser;
  }

  DistanceMatrixHandler(DistanceMatrixParser paramDistanceMatrixParser, byte paramByte)
  {
    this(paramDistanceMatrixParser);
  }

  final DistanceMatrixParser owner;
  private StringBuffer buffer;
  private boolean inElement;
  private boolean inDistance;
  private boolean statusOk;
  private int value;
}
