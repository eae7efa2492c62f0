package com.brilano.common.ui.template;

/**
 * One template: count is the photo count less one, variant picks the layout (LayoutTable).
 */
public class TemplateSpec
{
    public final int count;
    public final int variant;

    public TemplateSpec(int count, int variant)
    {
        this.count = count;
        this.variant = variant;
    }

    /** The frame drawn over the cells; the asset may be absent. */
    public String getFramePath()
    {
        return "images/frame/" + count + "_" + variant + ".png";
    }
}
