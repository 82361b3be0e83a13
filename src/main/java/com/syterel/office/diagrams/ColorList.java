/*
 * Abstract base for diagram color lists: an ordered list of DrawingML color choices plus a hue
 * direction and an application method, both starting as NONE. Subclasses fill these while parsing
 * and copy them in clone.
 */
package com.syterel.office.diagrams;

import com.syterel.office.drawing.ColorChoice;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorList
{
	/**
	 * getColorChoices hands out this live list, so callers' changes alter the object itself.
	 */
	List<ColorChoice> colorChoices = new ArrayList<ColorChoice>();
	HueDirection hueDirection = HueDirection.NONE;
	ColorApplicationMethod method = ColorApplicationMethod.NONE;


	public List<ColorChoice> getColorChoices()
	{
		return colorChoices;
	}

	public HueDirection getHueDirection()
	{
		return hueDirection;
	}

	public void setHueDirection(HueDirection hueDirection)
	{
		this.hueDirection = hueDirection;
	}

	public ColorApplicationMethod getMethod()
	{
		return method;
	}

	public void setMethod(ColorApplicationMethod method)
	{
		this.method = method;
	}

	public abstract ColorList clone();
}
