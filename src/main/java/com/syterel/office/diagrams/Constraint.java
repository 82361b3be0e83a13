/*
 * Models one diagram layout constraint, the constr element. parse reads all of its attributes from
 * the current start element and then skips to the end tag; clone copies every field; toString
 * writes them back as a self-closing element. Enumerated fields stay NONE and names stay null when
 * unset, and toString omits such fields. The two numeric fields use Integer.MIN_VALUE as an unset
 * marker and are written only when they are above it.
 */
package com.syterel.office.diagrams;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class Constraint
{
    /**
     * Integer.MIN_VALUE (-2147483648) widened to a double marks the factor as unset; toString
     * writes fact only when the value is greater than this marker.
     */
    private double factor = Integer.MIN_VALUE;
    private ConstraintRelationship forConstraint = ConstraintRelationship.NONE;
    private String forName;
    private BooleanOperator booleanOperator = BooleanOperator.NONE;
    private ElementType pointType = ElementType.NONE;
    private ConstraintRelationship referenceFor = ConstraintRelationship.NONE;
    private String refForName;
    private ElementType referencePointType = ElementType.NONE;
    private ConstraintType referenceType = ConstraintType.NONE;
    private ConstraintType type = ConstraintType.NONE;
    /**
     * Uses the same unset marker as factor, so a constraint with no val attribute writes no val
     * back.
     */
    private double value = Integer.MIN_VALUE;


    public Constraint()
    {

    }

    Constraint(InternalXMLStreamReader reader) throws XMLStreamException
    {
        parse(reader);
    }

    private void parse(InternalXMLStreamReader reader) throws XMLStreamException
    {
        // The reader must be positioned on the constr start element, since every attribute is read
        // before the loop moves the stream on.
        forName = reader.get().getAttributeValue(null, "forName");
        refForName = reader.get().getAttributeValue(null, "refForName");

        String fact = reader.get().getAttributeValue(null, "fact");
        String forConstraintTemp = reader.get().getAttributeValue(null, "for");
        String booleanOperatorTemp = reader.get().getAttributeValue(null, "op");
        String pointTypeTemp = reader.get().getAttributeValue(null, "ptType");
        String referenceForTemp = reader.get().getAttributeValue(null, "refFor");
        String referencePointTypeTemp = reader.get().getAttributeValue(null, "refPtType");
        String referenceTypeTemp = reader.get().getAttributeValue(null, "refType");
        String typeTemp = reader.get().getAttributeValue(null, "type");
        String val = reader.get().getAttributeValue(null, "val");

        if(fact != null && fact.length() > 0)
        {
            // Both the text NaN and the text INF become Double.NaN; any other text goes to
            // Double.parseDouble, so "1.5" gives 1.5 and non-numeric text throws
            // NumberFormatException out of the constructor.
            if (!fact.equals("NaN") && !fact.equals("INF"))
            {
                factor = Double.parseDouble(fact);
            }
            else
            {
                // NaN compares false against Integer.MIN_VALUE in toString, so a NaN factor is not
                // written back out.
                factor = Double.NaN;
            }
        }

        if (forConstraintTemp != null && forConstraintTemp.length() > 0)
        {
            forConstraint = AttributeValues.parseConstraintRelationship(forConstraintTemp);
        }

        // Only equ, gte and lte select an operator; none or any other text leaves the operator
        // NONE, the same as an absent attribute.
        if (booleanOperatorTemp != null && booleanOperatorTemp.length() > 0)
        {
            if (booleanOperatorTemp != null && booleanOperatorTemp.equals("equ"))
            {
                booleanOperator = BooleanOperator.EQUAL;
            }
            else if (booleanOperatorTemp != null && booleanOperatorTemp.equals("gte"))
            {
                booleanOperator = BooleanOperator.GREATER_THAN_OR_EQUAL_TO;
            }
            else if (booleanOperatorTemp != null && booleanOperatorTemp.equals("lte"))
            {
                booleanOperator = BooleanOperator.LESS_THAN_OR_EQUAL_TO;
            }
            else if (booleanOperatorTemp != null && booleanOperatorTemp.equals("none"))
            {
                booleanOperator = BooleanOperator.NONE;
            }
            else
            {
                booleanOperator = BooleanOperator.NONE;
            }
        }

        if (pointTypeTemp != null && pointTypeTemp.length() > 0)
        {
            pointType = AttributeValues.parseElementType(pointTypeTemp);
        }

        if (referenceForTemp != null && referenceForTemp.length() > 0)
        {
            referenceFor = AttributeValues.parseConstraintRelationship(referenceForTemp);
        }

        if (referencePointTypeTemp != null && referencePointTypeTemp.length() > 0)
        {
            referencePointType = AttributeValues.parseElementType(referencePointTypeTemp);
        }

        if (referenceTypeTemp != null && referenceTypeTemp.length() > 0)
        {
            referenceType = AttributeValues.parseConstraintType(referenceTypeTemp);
        }

        if (typeTemp != null && typeTemp.length() > 0)
        {
            type = AttributeValues.parseConstraintType(typeTemp);
        }

        // val follows the same rule as fact: NaN or INF gives Double.NaN, otherwise the text must
        // parse as a double.
        if(val != null && val.length() > 0)
        {
            if (!val.equals("NaN") && !val.equals("INF"))
            {
                value = Double.parseDouble(val);
            }
            else
            {
                value = Double.NaN;
            }
        }

        // Child content is not read; the loop steps to the constr end tag in the diagram namespace
        // and leaves the reader there for the caller.
        while (true)
        {
            if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("constr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/diagram"))
            {
                break;
            }

            reader.get().next();
        }
    }

    /**
     * Every field is a primitive, an enum constant or an immutable String, so copying the fields
     * gives a copy that shares nothing changeable with the original.
     */
    public Constraint clone()
    {
        Constraint constr = new Constraint();

        constr.factor = factor;
        constr.forConstraint = forConstraint;
        constr.forName = forName;
        constr.pointType = pointType;
        constr.booleanOperator = booleanOperator;
        constr.referenceFor = referenceFor;
        constr.refForName = refForName;
        constr.referencePointType = referencePointType;
        constr.referenceType = referenceType;
        constr.type = type;
        constr.value = value;

        return constr;
    }

    /**
     * Attributes are written in the fixed order type, for, forName, ptType, refType, refFor,
     * refForName, refPtType, op, val, fact, which is not the order parse reads them in. The output
     * is always self-closing, even though parse skips over any child content.
     */
    public String toString()
    {
        String str = "<dgm:constr";

        String attributes = "";

        if (type != ConstraintType.NONE)
        {
            attributes += " type=\"" + AttributeValues.format(type) + "\"";
        }

        if (forConstraint != ConstraintRelationship.NONE)
        {
            attributes += " for=\"" + AttributeValues.format(forConstraint) + "\"";
        }

        // Free-text names are escaped through Util.encodeEscapeCharacters, while enumerated values
        // are written as AttributeValues.format returns them.
        if (forName != null)
        {
            attributes += " forName=\"" + Util.encodeEscapeCharacters(forName) + "\"";
        }

        if (pointType != ElementType.NONE)
        {
            attributes += " ptType=\"" + AttributeValues.format(pointType) + "\"";
        }

        if (referenceType != ConstraintType.NONE)
        {
            attributes += " refType=\"" + AttributeValues.format(referenceType) + "\"";
        }

        if (referenceFor != ConstraintRelationship.NONE)
        {
            attributes += " refFor=\"" + AttributeValues.format(referenceFor) + "\"";
        }

        if (refForName != null)
        {
            attributes += " refForName=\"" + Util.encodeEscapeCharacters(refForName) + "\"";
        }

        if (referencePointType != ElementType.NONE)
        {
            attributes += " refPtType=\"" + AttributeValues.format(referencePointType) + "\"";
        }

        if (booleanOperator != BooleanOperator.NONE)
        {
            // Maps the operator back to the same equ, gte and lte text that parse accepts, so an
            // operator survives a parse and toString round trip.
            String booleanOperatorTemp = "none";

            if (booleanOperator == BooleanOperator.EQUAL)
            {
                booleanOperatorTemp = "equ";
            }
            else if (booleanOperator == BooleanOperator.GREATER_THAN_OR_EQUAL_TO)
            {
                booleanOperatorTemp = "gte";
            }
            else if (booleanOperator == BooleanOperator.LESS_THAN_OR_EQUAL_TO)
            {
                booleanOperatorTemp = "lte";
            }
            else if (booleanOperator == BooleanOperator.NONE)
            {
                booleanOperatorTemp = "none";
            }

            attributes += " op=\"" + booleanOperatorTemp + "\"";
        }

        // Double.toString sets the output format: a value of 2 is written as val="2.0" and 0.5 as
        // val="0.5". The unset marker and NaN both fail the greater-than test, so neither is
        // written.
        if(value > Integer.MIN_VALUE)
        {
            attributes += " val=\"" + Double.toString(value) + "\"";
        }

        // The same test as for val: for example, a factor of 1.5 is written as fact="1.5".
        if(factor > Integer.MIN_VALUE)
        {
            attributes += " fact=\"" + Double.toString(factor) + "\"";
        }

        str += attributes;

        str += "/>";

        return str;
    }

    /**
     * Returns Integer.MIN_VALUE when no fact attribute was parsed or set.
     */
    public double getFactor()
    {
        return factor;
    }

    /**
     * Setting Integer.MIN_VALUE, anything below it, or NaN makes toString leave out the fact
     * attribute.
     */
    public void setFactor(double factor)
    {
        this.factor = factor;
    }

    public ConstraintRelationship getForConstraint()
    {
        return forConstraint;
    }

    public void setForConstraint(ConstraintRelationship forConstraint)
    {
        this.forConstraint = forConstraint;
    }

    public String getForName()
    {
        return forName;
    }

    public void setForName(String forName)
    {
        this.forName = forName;
    }

    public BooleanOperator getBooleanOperator()
    {
        return booleanOperator;
    }

    public void setBooleanOperator(BooleanOperator booleanOperator)
    {
        this.booleanOperator = booleanOperator;
    }

    public ElementType getPointType()
    {
        return pointType;
    }

    public void setPointType(ElementType pointType)
    {
        this.pointType = pointType;
    }

    public ConstraintRelationship getReferenceFor()
    {
        return referenceFor;
    }

    public void setReferenceFor(ConstraintRelationship referenceFor)
    {
        this.referenceFor = referenceFor;
    }

    public String getReferenceForName()
    {
        return refForName;
    }

    public void setReferenceForName(String refForName)
    {
        this.refForName = refForName;
    }

    public ElementType getReferencePointType()
    {
        return referencePointType;
    }

    public void setReferencePointType(ElementType referencePointType)
    {
        this.referencePointType = referencePointType;
    }

    public ConstraintType getReferenceType()
    {
        return referenceType;
    }

    public void setReferenceType(ConstraintType referenceType)
    {
        this.referenceType = referenceType;
    }

    public ConstraintType getType()
    {
        return type;
    }

    public void setType(ConstraintType constraintType)
    {
        this.type = constraintType;
    }

    /**
     * Returns Integer.MIN_VALUE when no val attribute was parsed or set.
     */
    public double getValue()
    {
        return value;
    }

    /**
     * As with setFactor, Integer.MIN_VALUE or NaN here makes toString leave out the val attribute.
     */
    public void setValue(double value)
    {
        this.value = value;
    }
}
