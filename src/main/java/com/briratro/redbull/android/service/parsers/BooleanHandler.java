/*
 * Reads the text of a boolean element into a single result through SAX callbacks; BooleanParser
 * collects it through getResult after parsing.
 */
package com.briratro.redbull.android.service.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class BooleanHandler extends DefaultHandler
{
  public final boolean getResult()
  {
    return this.result;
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
    if (localName.equals("boolean"))
    {
      // Nil gives false; otherwise Boolean.parseBoolean yields true only for "true" in any letter
      // case, so empty or other text gives false.
      if (this.inNil)
        this.result = false;
      else
        this.result = Boolean.parseBoolean(this.buffer.toString());
    }
  }

  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
  }

  public final void startElement(String uri, String localName, String name, Attributes attributes)
  {
    // The buffer and inNil are reset at each start tag, so the result reflects only the text after
    // the last start tag before boolean closes.
    this.buffer.setLength(0);
    String nilStr = BooleanParser.getAttributeValue("nil", attributes);
    this.inNil = ((nilStr != null) && (nilStr.equals("true")));
  }

  private BooleanHandler(BooleanParser paramBooleanParser)
  {
    this.result = false;
    this.buffer = new StringBuffer();
    this.inNil = false;
    owner = paramBooleanParser;
  }

  BooleanHandler(BooleanParser paramBooleanParser, byte paramByte)
  {
    this(paramBooleanParser);
  }

  final BooleanParser owner;
  private boolean result;
  private StringBuffer buffer;
  private boolean inNil;
}
