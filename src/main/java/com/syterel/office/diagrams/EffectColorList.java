/*
 * Parses a diagram effectClrLst element into its hue direction, its application method and an
 * ordered list of DrawingML colors. The constructor reads the attributes first, then walks the
 * stream and appends each recognised color child, parsed by its own class, in document order.
 * clone and toString iterate that same list, so copies and output keep the input order.
 */
package com.syterel.office.diagrams;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.drawing.ColorChoice;
import com.syterel.office.drawing.HslColor;
import com.syterel.office.drawing.PresetColor;
import com.syterel.office.drawing.RgbColor;
import com.syterel.office.drawing.RgbHexColor;
import com.syterel.office.drawing.SchemeColor;
import com.syterel.office.drawing.SystemColor;
import com.syterel.xml.stream.XMLStreamException;

public class EffectColorList extends ColorList
{

    public EffectColorList()
    {
    }

    /**
     * The reader must be on the effectClrLst start element; absent or empty hueDir and meth
     * attributes keep the NONE defaults inherited from ColorList.
     */
    EffectColorList(InternalXMLStreamReader reader) throws XMLStreamException
    {
        String hueDirection = reader.get().getAttributeValue(null, "hueDir");
        String colorApplicationMethod = reader.get().getAttributeValue(null, "meth");

        if (hueDirection != null && hueDirection.length() > 0)
        {
            this.hueDirection = AttributeValues.parseHueDirection(hueDirection);
        }

        if (colorApplicationMethod != null && colorApplicationMethod.length() > 0)
        {
            this.method = AttributeValues.parseColorApplicationMethod(colorApplicationMethod);
        }

        // Each start element matching hslClr, prstClr, schemeClr, scrgbClr, srgbClr or sysClr in
        // the main DrawingML namespace adds one entry. Any other element, including a color name
        // in another namespace, is stepped over without being read.
        while (true)
        {
            if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("hslClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                HslColor hsl = new HslColor(reader);

                colorChoices.add(hsl);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("prstClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                PresetColor preset = new PresetColor(reader);

                colorChoices.add(preset);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("schemeClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                SchemeColor schemeColor = new SchemeColor(reader);

                colorChoices.add(schemeColor);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("scrgbClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                RgbColor rgb = new RgbColor(reader);

                colorChoices.add(rgb);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("srgbClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                RgbHexColor rgb = new RgbHexColor(reader);

                colorChoices.add(rgb);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sysClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
            {
                SystemColor systemColor = new SystemColor(reader);

                colorChoices.add(systemColor);
            }

            // The end test uses the diagram namespace while the colors use the main DrawingML
            // namespace; the loop stops on the effectClrLst end tag and leaves the reader there.
            if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("effectClrLst") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/diagram"))
            {
                break;
            }

            reader.get().next();
        }
    }

    public EffectColorList clone()
    {
        EffectColorList effectColorList = new EffectColorList();

        // Each color is cloned, so the copy's list holds its own ColorChoice objects rather than
        // sharing them with this list.
        for (ColorChoice colorChoice : colorChoices)
        {
            ColorChoice item = colorChoice.clone();
            effectColorList.colorChoices.add(item);
        }

        effectColorList.hueDirection = hueDirection;
        effectColorList.method = method;

        return effectColorList;
    }

    public String toString()
    {
        String str = "<dgm:effectClrLst";

        String attributes = "";

        // hueDir and meth are written only when not NONE, matching parse, which leaves them NONE
        // when absent or empty.
        if (hueDirection != HueDirection.NONE)
        {
            attributes += " hueDir=\"" + AttributeValues.format(hueDirection) + "\"";
        }

        if (method != ColorApplicationMethod.NONE)
        {
            attributes += " meth=\"" + AttributeValues.format(method) + "\"";
        }

        str += attributes;

        str += ">";
        
        // Colors are written between the tags in list order; with no colors and no attributes the
        // result is <dgm:effectClrLst></dgm:effectClrLst>.
        for (int i = 0; i < colorChoices.size(); i++)
        {
            str += colorChoices.get(i).toString();
        }

        str += "</dgm:effectClrLst>";

        return str;
    }
}
