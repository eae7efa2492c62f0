/*
 * Supplies hard-coded slot rectangles for collage templates, chosen by a TemplateSpec's count and
 * variant. Each row holds four fractions of the frame, read as left, top, width and height:
 * variant 3 of count 1 gives {0, 0, 1, 0.5} and {0, 0.5, 1, 0.5}, the top and bottom halves. A
 * spec with count c yields c + 1 rows, and COUNTS[c] tells how many variants exist for that count.
 */
package com.brilano.photoeditor4;

import com.brilano.common.ui.template.TemplateSpec;

public class LayoutTable
{
    /**
     * Indexed by count: counts 0 and 1 each have variants 0 to 9, counts 2 and 3 have 0 to 4, and
     * count 4 has 0 to 2, which are exactly the variants buildRegions fills. Iterating variant
     * from 0 to COUNTS[count] - 1 therefore never reaches an unhandled case.
     */
    public static final int[] COUNTS = new int[] {10, 10, 5, 5, 3};

    /**
     * Returns a new array on each call. A count above 4, or a variant with no branch, returns rows
     * that stay all zero, since new float arrays are zero-filled; a count of -1 gives an empty
     * array and any lower count throws NegativeArraySizeException.
     */
    public static float[][] buildRegions(TemplateSpec spec)
    {
        // One row per slot; for example, count 2 allocates three rows of four floats.
        float[][] regions = new float[spec.count + 1][4];

        if(spec.count == 0)
        {
            // These seven variants share a single full-frame slot {0, 0, 1, 1}; variants 4, 5 and
            // 9 have their own branches below.
            if(spec.variant == 0 || spec.variant == 1 || spec.variant == 2  || spec.variant == 3
                    || spec.variant == 6 || spec.variant == 7 || spec.variant == 8)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 1;
                regions[0][3] = 1;
            }

            else if(spec.variant == 4)
            {
                // An inset slot: it starts one eighth from the left and is 0.75 wide, so its right
                // edge falls at 0.875, leaving equal margins of 0.125 on both sides.
                regions[0][0] = 0.125f;
                regions[0][1] = 0.015f;
                regions[0][2] = 0.75f;
                regions[0][3] = 0.633f;
            }

            else if(spec.variant == 5)
            {
                regions[0][0] = 0;
                regions[0][1] = 0.125f;
                regions[0][2] = 1;
                regions[0][3] = 1;
            }

            else if(spec.variant == 9)
            {
                // Full width, but only the top 0.797 of the height, which leaves a band below the
                // slot.
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 1;
                regions[0][3] = 0.797f;
            }
        }

        else if(spec.count == 1)
        {
            // Two slots from here on, rows 0 and 1, and they may overlap: in variant 0 row 1 spans
            // x 0.388 to 0.948 and y 0.452 to 0.871, covering the lower right of row 0, which ends
            // at x 0.807 and y 0.693.
            if(spec.variant == 0)
            {
                regions[0][0] = 0.033f;
                regions[0][1] = 0.025f;
                regions[0][2] = 0.774f;
                regions[0][3] = 0.668f;

                regions[1][0] = 0.388f;
                regions[1][1] = 0.452f;
                regions[1][2] = 0.56f;
                regions[1][3] = 0.419f;
            }

            else if(spec.variant == 1)
            {
                regions[0][0] = 0.009f;
                regions[0][1] = 0.008f;
                regions[0][2] = 0.783f;
                regions[0][3] = 0.668f;

                regions[1][0] = 0.385f;
                regions[1][1] = 0.541f;
                regions[1][2] = 0.596f;
                regions[1][3] = 0.447f;
            }

            else if(spec.variant == 2)
            {
                regions[0][0] = 0;
                regions[0][1] = 0.179f;
                regions[0][2] = 1;
                regions[0][3] = 0.821f;

                regions[1][0] = 0.49f;
                regions[1][1] = 0.618f;
                regions[1][2] = 0.438f;
                regions[1][3] = 0.329f;
            }

            else if(spec.variant == 3)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 1;
                regions[0][3] = 0.5f;

                regions[1][0] = 0;
                regions[1][1] = 0.5f;
                regions[1][2] = 1;
                regions[1][3] = 0.5f;
            }

            else if(spec.variant == 4)
            {
                regions[0][0] = 0.026f;
                regions[0][1] = 0.016f;
                regions[0][2] = 0.584f;
                regions[0][3] = 0.477f;

                // Same size as row 0 but moved down and right, forming a diagonal pair that
                // overlaps in x between 0.39 and 0.61 but not in y, since row 0 ends at 0.493 and
                // row 1 starts at 0.5.
                regions[1][0] = 0.39f;
                regions[1][1] = 0.5f;
                regions[1][2] = 0.584f;
                regions[1][3] = 0.477f;
            }

            else if(spec.variant == 5)
            {
                regions[0][0] = 0.02f;
                regions[0][1] = 0.015f;
                regions[0][2] = 0.959f;
                regions[0][3] = 0.524f;

                regions[1][0] = 0.02f;
                regions[1][1] = 0.548f;
                regions[1][2] = 0.584f;
                regions[1][3] = 0.438f;
            }

            else if(spec.variant == 6)
            {
                regions[0][0] = 0.007f;
                regions[0][1] = 0.013f;
                regions[0][2] = 0.804f;
                regions[0][3] = 0.515f;

                regions[1][0] = 0.2755f;
                regions[1][1] = 0.307f;
                regions[1][2] = 0.723f;
                regions[1][3] = 0.463f;
            }

            else if(spec.variant == 7)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 0.781f;
                regions[0][3] = 0.579f;

                regions[1][0] = 0.107f;
                regions[1][1] = 0.592f;
                regions[1][2] = 0.560f;
                regions[1][3] = 0.411f;
            }

            else if(spec.variant == 8)
            {
                regions[0][0] = 0.002f;
                regions[0][1] = 0.3047f;
                regions[0][2] = 0.5791f;
                regions[0][3] = 0.6226f;

                regions[1][0] = 0.549f;
                regions[1][1] = 0.5016f;
                regions[1][2] = 0.45f;
                regions[1][3] = 0.4851f;
            }

            else if(spec.variant == 9)
            {
                regions[0][0] = 0;
                regions[0][1] = 0.285f;
                regions[0][2] = 1;
                regions[0][3] = 0.438f;

                // Row 1 is centred horizontally, because 0.375 + 0.25 / 2 = 0.5; its top at 0.597
                // lies inside row 0, which spans y 0.285 to 0.723.
                regions[1][0] = 0.375f;
                regions[1][1] = 0.597f;
                regions[1][2] = 0.25f;
                regions[1][3] = 0.1875f;
            }
        }

        else if(spec.count == 2)
        {
            // Three slots per variant. In variant 0 all three share width 0.298 and step right by
            // about 0.32 and down by about 0.1, giving a staggered row.
            if(spec.variant == 0)
            {
                regions[0][0] = 0.028f;
                regions[0][1] = 0.078f;
                regions[0][2] = 0.298f;
                regions[0][3] = 0.673f;

                regions[1][0] = 0.351f;
                regions[1][1] = 0.189f;
                regions[1][2] = 0.298f;
                regions[1][3] = 0.672f;

                regions[2][0] = 0.673f;
                regions[2][1] = 0.282f;
                regions[2][2] = 0.298f;
                regions[2][3] = 0.672f;
            }

            else if(spec.variant == 1)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 0.871f;
                regions[0][3] = 0.509f;

                regions[1][0] = 0.499f;
                regions[1][1] = 0.293f;
                regions[1][2] = 0.509f;
                regions[1][3] = 0.504f;

                regions[2][0] = 0;
                regions[2][1] = 0.492f;
                regions[2][2] = 0.425f;
                regions[2][3] = 0.383f;
            }

            else if(spec.variant == 2)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 1;
                regions[0][3] = 0.711f;

                regions[1][0] = 0.015f;
                regions[1][1] = 0.550f;
                regions[1][2] = 0.577f;
                regions[1][3] = 0.433f;

                regions[2][0] = 0.553f;
                regions[2][1] = 0.434f;
                regions[2][2] = 0.43f;
                regions[2][3] = 0.323f;
            }

            else if(spec.variant == 3)
            {
                // Equal slots with tops at 0.153, 0.412 and 0.670, about 0.259 apart while each is
                // 0.724 tall, so consecutive slots overlap by most of their height.
                regions[0][0] = 0.0177f;
                regions[0][1] = 0.153f;
                regions[0][2] = 0.965f;
                regions[0][3] = 0.724f;

                regions[1][0] = 0.0177f;
                regions[1][1] = 0.412f;
                regions[1][2] = 0.965f;
                regions[1][3] = 0.724f;

                regions[2][0] = 0.0177f;
                regions[2][1] = 0.670f;
                regions[2][2] = 0.965f;
                regions[2][3] = 0.724f;
            }

            else if(spec.variant == 4)
            {
                // Two half-width slots side by side, the first ending at 0.0104 + 0.490 = 0.5004
                // where the second starts at 0.5, above one wide slot starting at y 0.48.
                regions[0][0] = 0.0104f;
                regions[0][1] = 0.0078f;
                regions[0][2] = 0.490f;
                regions[0][3] = 0.473f;

                regions[1][0] = 0.5f;
                regions[1][1] = 0.0078f;
                regions[1][2] = 0.490f;
                regions[1][3] = 0.473f;

                regions[2][0] = 0.0104f;
                regions[2][1] = 0.48f;
                regions[2][2] = 0.98f;
                regions[2][3] = 0.512f;
            }
        }

        else if(spec.count == 3)
        {
            // Four slots per variant. Variant 0 is a 2 x 2 grid of equal 0.389 x 0.339 cells:
            // columns at x 0.109 and 0.503 leave a gap of 0.503 - 0.498 = 0.005, and rows at y
            // 0.160 and 0.501 leave 0.501 - 0.499 = 0.002.
            if(spec.variant == 0)
            {
                regions[0][0] = 0.109f;
                regions[0][1] = 0.160f;
                regions[0][2] = 0.389f;
                regions[0][3] = 0.339f;

                regions[1][0] = 0.503f;
                regions[1][1] = 0.160f;
                regions[1][2] = 0.389f;
                regions[1][3] = 0.339f;

                regions[2][0] = 0.109f;
                regions[2][1] = 0.501f;
                regions[2][2] = 0.389f;
                regions[2][3] = 0.339f;

                regions[3][0] = 0.503f;
                regions[3][1] = 0.501f;
                regions[3][2] = 0.389f;
                regions[3][3] = 0.339f;
            }

            else if(spec.variant == 1)
            {
                regions[0][0] = 0;
                regions[0][1] = 0;
                regions[0][2] = 0.644f;
                regions[0][3] = 0.515f;

                regions[1][0] = 0.485f;
                regions[1][1] = 0.287f;
                regions[1][2] = 0.52f;
                regions[1][3] = 0.420f;

                regions[2][0] = 0;
                regions[2][1] = 0.507f;
                regions[2][2] = 0.546f;
                regions[2][3] = 0.469f;

                regions[3][0] = 0.523f;
                regions[3][1] = 0.663f;
                regions[3][2] = 0.4771f;
                regions[3][3] = 0.343f;
            }

            else if(spec.variant == 2)
            {
                // Four equal cells arranged in a diamond: the left and right cells sit near y
                // 0.40, and the upper and lower cells near x 0.25.
                regions[0][0] = 0.0083f;
                regions[0][1] = 0.4007f;
                regions[0][2] = 0.498f;
                regions[0][3] = 0.374f;

                regions[1][0] = 0.251f;
                regions[1][1] = 0.2187f;
                regions[1][2] = 0.498f;
                regions[1][3] = 0.374f;

                regions[2][0] = 0.4948f;
                regions[2][1] = 0.404f;
                regions[2][2] = 0.498f;
                regions[2][3] = 0.374f;

                regions[3][0] = 0.249f;
                regions[3][1] = 0.588f;
                regions[3][2] = 0.498f;
                regions[3][3] = 0.374f;
            }

            else if(spec.variant == 3)
            {
                regions[0][0] = 0.028f;
                regions[0][1] = 0.0679f;
                regions[0][2] = 0.382f;
                regions[0][3] = 0.335f;

                regions[1][0] = 0.028f;
                regions[1][1] = 0.402f;
                regions[1][2] = 0.382f;
                regions[1][3] = 0.310f;

                regions[2][0] = 0.409f;
                regions[2][1] = 0.0679f;
                regions[2][2] = 0.559f;
                regions[2][3] = 0.450f;

                regions[3][0] = 0.028f;
                regions[3][1] = 0.7164f;
                regions[3][2] = 0.944f;
                regions[3][3] = 0.2625f;
            }

            else if(spec.variant == 4)
            {
                // One wide slot on top, then three across below sharing top 0.6071, with right
                // edges at 0.3312, 0.6646 and 0.9927, each neighbour starting just after the
                // previous one ends.
                regions[0][0] = 0.0073f;
                regions[0][1] = 0.2243f;
                regions[0][2] = 0.9854f;
                regions[0][3] = 0.3796f;

                regions[1][0] = 0.0073f;
                regions[1][1] = 0.6071f;
                regions[1][2] = 0.3239f;
                regions[1][3] = 0.3796f;

                regions[2][0] = 0.3355f;
                regions[2][1] = 0.6071f;
                regions[2][2] = 0.3291f;
                regions[2][3] = 0.3796f;

                regions[3][0] = 0.6688f;
                regions[3][1] = 0.6071f;
                regions[3][2] = 0.3239f;
                regions[3][3] = 0.3796f;
            }
        }

        else if(spec.count == 4)
        {
            // Five slots per variant. In variant 0 rows 2 and 3 stack on the left at y 0.544 and
            // 0.767, while row 4 fills the lower right with its right edge at 0.538 + 0.452 =
            // 0.990.
            if(spec.variant == 0)
            {
                regions[0][0] = 0.0104f;
                regions[0][1] = 0.203f;
                regions[0][2] = 0.618f;
                regions[0][3] = 0.339f;

                regions[1][0] = 0.632f;
                regions[1][1] = 0.203f;
                regions[1][2] = 0.358f;
                regions[1][3] = 0.339f;

                regions[2][0] = 0.0104f;
                regions[2][1] = 0.544f;
                regions[2][2] = 0.729f;
                regions[2][3] = 0.22f;

                regions[3][0] = 0.0104f;
                regions[3][1] = 0.767f;
                regions[3][2] = 0.729f;
                regions[3][3] = 0.225f;

                regions[4][0] = 0.538f;
                regions[4][1] = 0.544f;
                regions[4][2] = 0.452f;
                regions[4][3] = 0.448f;
            }

            else if(spec.variant == 1)
            {
                // Full-width bands at the top and bottom, each 0.990 wide at y 0.0078 and 0.7398,
                // with narrower slots between them.
                regions[0][0] = 0.0052f;
                regions[0][1] = 0.0078f;
                regions[0][2] = 0.990f;
                regions[0][3] = 0.245f;

                regions[1][0] = 0.0052f;
                regions[1][1] = 0.255f;
                regions[1][2] = 0.514f;
                regions[1][3] = 0.240f;

                regions[2][0] = 0.0052f;
                regions[2][1] = 0.498f;
                regions[2][2] = 0.514f;
                regions[2][3] = 0.240f;

                regions[3][0] = 0.5229f;
                regions[3][1] = 0.4976f;
                regions[3][2] = 0.472f;
                regions[3][3] = 0.240f;

                regions[4][0] = 0.0052f;
                regions[4][1] = 0.7398f;
                regions[4][2] = 0.990f;
                regions[4][3] = 0.245f;
            }

            else if(spec.variant == 2)
            {
                regions[0][0] = 0.0157f;
                regions[0][1] = 0.1946f;
                regions[0][2] = 0.5f;
                regions[0][3] = 0.4531f;

                regions[1][0] = 0.4896f;
                regions[1][1] = 0.0477f;
                regions[1][2] = 0.4968f;
                regions[1][3] = 0.371f;

                regions[2][0] = 0.474f;
                regions[2][1] = 0.3211f;
                regions[2][2] = 0.4968f;
                regions[2][3] = 0.3914f;

                regions[3][0] = 0.0136f;
                regions[3][1] = 0.5336f;
                regions[3][2] = 0.527f;
                regions[3][3] = 0.4406f;

                regions[4][0] = 0.45f;
                regions[4][1] = 0.6329f;
                regions[4][2] = 0.5333f;
                regions[4][3] = 0.3484f;
            }
        }

        return regions;
    }
}
