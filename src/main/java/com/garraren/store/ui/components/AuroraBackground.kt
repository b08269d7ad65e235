/*
 * Draws an animated decorative backdrop on a full-size Canvas and composes the caller's content
 * above it. StoreBackground creates one infinite transition that drives four looping clocks. It
 * also places an arc center chosen by screenIndex and eases it between screens. Each frame the
 * Canvas paints a dark gradient, then calls three DrawScope helpers in a fixed order (rings,
 * tiles, floating icons) and ends with a faint glow. The helpers keep no state: every shape's
 * position, size and opacity is recomputed from the clocks and canvas size on each draw.
 * AuroraBackground is StoreBackground fixed to screen 0.
 */
package com.garraren.store.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Palette shared by the whole file: BaseDark is the first fill and also a gradient stop, while the
 * accent colors are picked by index inside the ring and icon helpers.
 */
private val BaseDark = Color(0xFF162234)
private val AccentTeal = Color(0xFF00B4D8)
private val AccentCyan = Color(0xFF48CAE4)
private val AccentSlate = Color(0xFF3A7CA5)
private val GlowWhite = Color(0xFFCAF0F8)

/**
 * screenIndex values 1 to 3 pick their own arc center, and any other value uses the defaults.
 * content is emitted after the Canvas inside the same Box, so it is drawn over the background.
 */
@Composable
fun StoreBackground(
    modifier: Modifier = Modifier,
    screenIndex: Int = 0,
    content: @Composable () -> Unit
) {
    // All four clocks below share this transition and run linearly with Restart. The angle clocks
    // span exactly 0..2π and floaterTime spans 0..1, so their wrap-around jump is hidden wherever
    // they go through sin, cos or a modulo.
    val transition = rememberInfiniteTransition(label = "store_bg")

    // Slow continuous rotation for the whole scene
    val time by transition.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time"
    )
    
    // 10 s angle clock that drives the opacity flicker of both the tiles and the floating icons.
    val pulse by transition.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(10000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse"
    )
    
    // Animation time for the dancing lines
    val linePhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(14000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "linePhase"
    )

    // Floater animation time — controls upward drift
    val floaterTime by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(12000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "floaterTime"
    )

    // Arc center — shifts with screen context
    val targetXFraction = when (screenIndex) {
        // With w = 1080, index 1 puts the arc center at x = 594. Index 2 puts it at x = -108, left
        // of the screen edge, so only the right part of the rings and the tile circle shows.
        1 -> 0.55f
        2 -> -0.10f
        3 -> 0.35f
        else -> 0.15f
    }

    // Index 0 and any unlisted index both give 0.48 of the height.
    val targetYFraction = when (screenIndex) {
        0 -> 0.48f
        1 -> 0.42f
        2 -> 0.52f
        3 -> 0.40f
        else -> 0.48f
    }

    // When screenIndex changes, the center glides to the new fractions over 800 ms instead of
    // jumping. On first composition it starts at the target.
    val animatedXFraction by animateFloatAsState(
        targetValue = targetXFraction,
        animationSpec = tween(800),
        label = "arcX"
    )
    val animatedYFraction by animateFloatAsState(
        targetValue = targetYFraction,
        animationSpec = tween(800),
        label = "arcY"
    )

    // The Box takes the caller's modifier, while the Canvas always fills that Box.
    Box(modifier = modifier.fillMaxSize()) {
        // Draw everything in background
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height

            // ------------------------------------
            // 1. Background base
            // ------------------------------------
            drawRect(BaseDark)

            // Subtle vertical gradient
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF1F3350),
                        Color(0xFF1A2A40),
                        BaseDark,
                        Color(0xFF1E3048)
                    ),
                    startY = 0f, endY = h
                )
            )

            // Arc center in pixels, shared by the rings, the tiles and the glow. For example w =
            // 1080, h = 2000 at index 0 gives (162, 960).
            val arcCX = w * animatedXFraction
            val arcCY = h * animatedYFraction

            // ------------------------------------
            // 2. Dancing Curves (Concentric rings)
            // ------------------------------------
            drawDancingLines(w, h, time, linePhase, arcCX, arcCY)

            // ------------------------------------
            // 3. Arc Squares (along the arc path)
            // ------------------------------------
            drawArcSquares(w, h, time, pulse, arcCX, arcCY)

            // ------------------------------------
            // 4. Floating Icons (bottom → top)
            // ------------------------------------
            drawFloatingIcons(w, h, time, floaterTime, pulse)

            // ------------------------------------
            // 5. Subtle glow below the arc center for depth
            // ------------------------------------
            // A faint teal radial glow 0.30h below the arc center; the gradient radius equals the
            // circle radius, so it fades to transparent exactly at the edge.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        AccentTeal.copy(alpha = 0.05f),
                        Color.Transparent
                    ),
                    center = Offset(arcCX, arcCY + h * 0.30f),
                    radius = w * 0.5f
                ),
                radius = w * 0.5f,
                center = Offset(arcCX, arcCY + h * 0.30f)
            )
        }

        // Draw app content on top
        content()
    }
}

// ═══════════════════════════════════════════
// Helper: Draw Arc Squares — three columns of tiles around the full arc circle,
// largest at the bottom and shrinking towards the top
// ═══════════════════════════════════════════
private fun DrawScope.drawArcSquares(
    w: Float, h: Float, time: Float, pulse: Float,
    arcCX: Float, arcCY: Float
) {
    // Tile size scales with width while the circle radius scales with height. maxTile and minTile
    // bound the tile edge, and gapRatio adds 8% of the current tile as spacing.
    val cols = 3
    // Same radius as baseR in drawDancingLines, so the tiles sit on the circle traced by the main
    // ring.
    val arcRadius = h * 0.38f
    // With the canvas y axis pointing down, π/2 is directly below the center, so the walk starts
    // at the bottom of the circle.
    val startAngle = PI / 2
    val fullSweep = 2 * PI
    val maxTile = w * 0.05f
    val minTile = w * 0.026f
    val gapRatio = 0.08f

    // rowIdx counts rows placed so far, and traveled is the arc length already covered, in pixels.
    var rowIdx = 0
    var traveled = 0.0
    // Walk along the circumference, one row of tiles per step
    while (traveled < arcRadius * fullSweep) {
        // t is the fraction of the circumference covered; it maps onto the angle and the tile
        // size.
        val t = (traveled / (arcRadius * fullSweep)).toFloat().coerceIn(0f, 1f)
        val currentAngle = t * fullSweep + startAngle

        // (cos + 1) / 2 is 1 at t = 0 (bottom, largest tile) and 0 at t = 0.5 (top, smallest).
        // With w = 1080 that gives tiles from 54 px down to about 28 px.
        val sizeFactor = (cos(t * 2.0 * PI).toFloat() + 1f) / 2f
        val tileSize = (maxTile - minTile) * sizeFactor + minTile
        val gap = tileSize * gapRatio
        // Each row advances the walk by its own tile size plus gap, so small tiles near the top
        // are packed more tightly along the arc.
        val step = tileSize + gap

        val cx = arcCX + (arcRadius * cos(currentAngle)).toFloat()
        val cy = arcCY + (arcRadius * sin(currentAngle)).toFloat()

        // Columns are spread perpendicular to the arc direction
        val perpAngle = currentAngle
        // The offset direction is the radial unit vector, which is perpendicular to the arc's
        // tangent. The three columns therefore sit inside, on and outside the circle.
        val perpX = cos(perpAngle).toFloat()
        val perpY = sin(perpAngle).toFloat()
        // Turning by the angle plus 90° aligns each square's edges with the tangent at its
        // position.
        val baseRotation = Math.toDegrees(currentAngle).toFloat() + 90f

        for (col in 0 until cols) {
            // col 0 is one step toward the center, col 1 lies on the circle, and col 2 is one step
            // outward.
            val colOffset = (col - 1f) * step
            // Row-major tile number, used only to stagger the opacity phase between neighbouring
            // tiles.
            val idx = rowIdx * cols + col
            val px = cx + perpX * colOffset
            val py = cy + perpY * colOffset

            // Skip tiles that are fully off-screen
            if (px < -tileSize || px > w + tileSize || py < -tileSize || py > h + tileSize) continue

            // Very slight pulse for opacity
            val alpha = 0.08f + 0.04f * sin(pulse + idx * 0.25f)

            // Rotation pivots on the tile's own center, so the square turns in place without
            // leaving the arc.
            withTransform({
                rotate(baseRotation, pivot = Offset(px, py))
            }) {
                // Fill
                drawRect(
                    color = AccentSlate.copy(alpha = alpha),
                    topLeft = Offset(px - tileSize / 2f, py - tileSize / 2f),
                    size = Size(tileSize, tileSize)
                )
                // Faint Outline
                drawRect(
                    color = AccentCyan.copy(alpha = alpha * 0.4f),
                    topLeft = Offset(px - tileSize / 2f, py - tileSize / 2f),
                    size = Size(tileSize, tileSize),
                    style = Stroke(width = 0.6f)
                )
            }
        }

        // The loop ends once the full circumference is covered, or after 101 rows because of the
        // rowIdx check.
        traveled += step
        rowIdx++
        if (rowIdx > 100) break
    }
}

// ═══════════════════════════════════════════
// Helper: Draw Dancing Lines — concentric rings around the arc center
// ═══════════════════════════════════════════
private fun DrawScope.drawDancingLines(
    w: Float, h: Float, time: Float, linePhase: Float,
    arcCX: Float, arcCY: Float
) {
    // Same radius as the tile arc, so the rings and tiles stay concentric around the arc center.
    val baseR = h * 0.38f

    // radiusSpread is a fraction of baseR added to the radius, baseWidth is the stroke width in
    // pixels, and colorIdx selects the accent color in the when below.
    data class LineSpec(
        val baseWidth: Float,
        val radiusSpread: Float,
        val baseAlpha: Float,
        val colorIdx: Int
    )

    // One wide soft band on the arc plus thin rings inside and outside it
    val lines = listOf(
        LineSpec(40f, 0f, 0.04f, 0),
        LineSpec(3f, -0.16f, 0.10f, 1),
        LineSpec(6f, 0.14f, 0.08f, 2),
        LineSpec(1.5f, 0.26f, 0.12f, 1)
    )

    // The index i both staggers the breathing phase and offsets the alpha pulse of each ring.
    lines.forEachIndexed { i, spec ->
        val lineColor = when (spec.colorIdx) {
            0 -> AccentTeal
            1 -> AccentCyan
            else -> AccentSlate
        }

        // Radius modulation (breathing), each ring out of phase
        val radiusOffset = baseR * 0.06f * sin(time + i * PI * 0.35).toFloat()
        // Alpha pulsing
        val alpha = spec.baseAlpha + sin(linePhase + i * 1.1f) * 0.02f
        /**
         * For h = 2000, baseR = 760. Ring 1 (spread -0.16) rests at 638.4 px and breathes by ±45.6
         * px. The wide band stays centered on 760 ± 45.6.
         */
        val r = baseR + radiusOffset + spec.radiusSpread * baseR

        /**
         * Each ring is drawn as a stroke centered on r, so the 40 px band extends 20 px to each
         * side of its radius.
         */
        drawCircle(
            color = lineColor.copy(alpha = alpha),
            radius = r,
            center = Offset(arcCX, arcCY),
            style = Stroke(width = spec.baseWidth)
        )
    }
}

// ═══════════════════════════════════════════
// Helper: Draw Floating Icons — drifting from bottom to top
// ═══════════════════════════════════════════
private fun DrawScope.drawFloatingIcons(
    w: Float, h: Float, time: Float, floaterTime: Float, pulse: Float
) {
    // Shapes cycle by i % 5 and colors by i % 3, so with 8 floaters the music note, gamepad and
    // microphone each appear twice.
    val floaterCount = 8
    
    for (i in 0 until floaterCount) {
        // Pseudo-random deterministic values based on index
        val seed = i * 2654435761.toFloat()
        // Fixed per-index pseudo-random horizontal fraction. For i = 0 the seed is 0, which gives
        // randomX 0 and a start at 0.08 of the width.
        var randomX = (seed.toLong() % 1000) / 1000f
        // Moves a negative remainder back into the 0..1 range.
        if (randomX < 0f) randomX += 1f

        // Each floater is offset evenly in the cycle
        val phase = (floaterTime + i.toFloat() / floaterCount) % 1.0f

        // Moves from 0.45h up to 0.02h
        val baseY = (0.45f - 0.43f * phase) * h
        
        // Maps 0..1 into 0.08..0.92 of the width, so icons keep a margin from both side edges.
        val startMapX = randomX * 0.84f + 0.08f   // spread horizontal range
        // Sideways sway of at most 2% of the width, driven by the 20 s clock and offset per index.
        val baseX = startMapX * w + sin(time + i * 1.3).toFloat() * w * 0.02f

        // Drops any position outside the top half of the canvas.
        if (baseY > h * 0.5f || baseY < 0f) continue

        // Fade-in over the first 0.1h of the climb. For h = 2000, baseY = 900 gives 0 and baseY =
        // 700 gives 1.
        val proximityAlpha = ((h * 0.45f - baseY) / (h * 0.1f)).coerceIn(0f, 1f)
        // Fade-out near the top: at the highest point, 0.02h, the factor is 0.02 / 0.06 ≈ 0.33.
        val topFade = (baseY / (h * 0.06f)).coerceIn(0f, 1f)
        // The flicker term ranges from 0.15 to 0.35, so a fully faded-in icon never exceeds 0.35
        // alpha.
        val alpha = proximityAlpha * topFade * (0.25f + 0.1f * sin(pulse + i * 0.7f))
        
        // Skips drawing icons that are effectively invisible, such as those just starting their
        // climb.
        if (alpha < 0.01f) continue

        // Icon size is between 0.035w and 0.047w, fixed per index through the seed.
        val baseIconSize = w * (0.035f + 0.012f * abs(sin(seed)))
        
        // Soft glow behind bold icons
        val iconColor = when (i % 3) {
            0 -> AccentTeal
            1 -> AccentCyan
            else -> AccentSlate
        }
        
        // Soft halo of radius 1.8s. It goes from half the icon's alpha at the center to a tenth,
        // then to transparent at the edge.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    iconColor.copy(alpha = alpha * 0.5f),
                    iconColor.copy(alpha = alpha * 0.1f),
                    Color.Transparent
                ),
                center = Offset(baseX, baseY),
                radius = baseIconSize * 1.8f
            ),
            radius = baseIconSize * 1.8f,
            center = Offset(baseX, baseY)
        )

        // Slow continuous rotation: one full turn per 20 s cycle of time, so the restart does not show
        val rotAngle = i * 30f + Math.toDegrees(time.toDouble()).toFloat()

        // All icon geometry below is given in multiples of s relative to (baseX, baseY), so each
        // shape scales with its icon size.
        val s = baseIconSize
        val c = iconColor.copy(alpha = alpha)
        // Stroke width is 14% of the icon size. Several parts scale it further for thinner or
        // thicker lines.
        val sw = s * 0.14f

        // Bold stroke for icons
        val bold = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

        // The whole icon turns about its own center, so the rotation does not move it off its
        // drift path.
        withTransform({
            rotate(rotAngle, pivot = Offset(baseX, baseY))
        }) {
            // Cycles through 5 icons with bold stroke styling
            when (i % 5) {
                // Note heads are filled circles, drawCircle's default style. The stems rise from
                // just inside each head.
                0 -> {
                    // MUSIC NOTE — two note heads, stems and double beam
                    val headR = s * 0.2f
                    // The left head sits lower than the right one, which matches the slant of the
                    // beams.
                    drawCircle(c, headR, Offset(baseX - s * 0.28f, baseY + s * 0.3f))
                    drawCircle(c, headR, Offset(baseX + s * 0.28f, baseY + s * 0.18f))

                    // Stems
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.1f, baseY + s * 0.28f),
                        end = Offset(baseX - s * 0.1f, baseY - s * 0.5f),
                        strokeWidth = sw
                    )
                    // The right stem starts 0.12s higher than the left, so both beams slope upward
                    // to the right.
                    drawLine(
                        color = c,
                        start = Offset(baseX + s * 0.46f, baseY + s * 0.16f),
                        end = Offset(baseX + s * 0.46f, baseY - s * 0.62f),
                        strokeWidth = sw
                    )

                    // Beams
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.1f, baseY - s * 0.5f),
                        end = Offset(baseX + s * 0.46f, baseY - s * 0.62f),
                        strokeWidth = sw * 1.3f
                    )
                    // Second beam, parallel to the first and 0.2s below it.
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.1f, baseY - s * 0.3f),
                        end = Offset(baseX + s * 0.46f, baseY - s * 0.42f),
                        strokeWidth = sw * 1.3f
                    )
                }
                // The outline is one closed path, symmetric about the vertical axis: each grip's
                // control points are mirrored in x.
                1 -> {
                    // GAMEPAD — controller body with d-pad and four buttons
                    val gamepadPath = Path().apply {
                        // 1. Top edge
                        moveTo(baseX - s * 0.25f, baseY - s * 0.3f)
                        // Flat top edge between the inner ends of the two grips.
                        lineTo(baseX + s * 0.25f, baseY - s * 0.3f)
                        
                        // 2. Right grip
                        cubicTo(
                            baseX + s * 0.55f, baseY - s * 0.35f,
                            baseX + s * 0.8f, baseY - s * 0.15f,
                            baseX + s * 0.75f, baseY + s * 0.2f
                        )
                        // Returns from the bottom of the right grip to the bottom edge.
                        cubicTo(
                            baseX + s * 0.7f, baseY + s * 0.45f,
                            baseX + s * 0.4f, baseY + s * 0.4f,
                            baseX + s * 0.2f, baseY + s * 0.3f
                        )
                        // Flat bottom edge between the grips.
                        lineTo(baseX - s * 0.2f, baseY + s * 0.3f) // Bottom
                        
                        // 3. Left grip
                        cubicTo(
                            baseX - s * 0.4f, baseY + s * 0.4f,
                            baseX - s * 0.7f, baseY + s * 0.45f,
                            baseX - s * 0.75f, baseY + s * 0.2f
                        )
                        cubicTo(
                            baseX - s * 0.8f, baseY - s * 0.15f,
                            baseX - s * 0.55f, baseY - s * 0.35f,
                            baseX - s * 0.25f, baseY - s * 0.3f
                        )
                        // The last cubic already ends at the start point, and close() joins the
                        // path so the round join applies there too.
                        close()
                    }
                    // Stroked with the round-capped bold style, so the outline is hollow.
                    drawPath(
                        path = gamepadPath,
                        color = c,
                        style = bold
                    )
                    
                    // D-pad
                    val hc = Offset(baseX - s * 0.35f, baseY + s * 0.02f)
                    val hr = s * 0.16f
                    // D-pad: a plus sign on the left, 2 × hr long in each direction, with strokes
                    // 90% of the base width.
                    drawLine(c, hc - Offset(hr, 0f), hc + Offset(hr, 0f), strokeWidth = sw * 0.9f)
                    drawLine(c, hc - Offset(0f, hr), hc + Offset(0f, hr), strokeWidth = sw * 0.9f)
                    
                    // Buttons
                    val fc = Offset(baseX + s * 0.35f, baseY + s * 0.02f)
                    val fr = s * 0.12f
                    val fpR = s * 0.055f // Button radius
                    // Four filled button dots on the right, placed fr above, below, left and right
                    // of fc.
                    drawCircle(c, fpR, fc - Offset(0f, fr))
                    drawCircle(c, fpR, fc + Offset(0f, fr))
                    drawCircle(c, fpR, fc - Offset(fr, 0f))
                    drawCircle(c, fpR, fc + Offset(fr, 0f))
                }
                // capW is the capsule's half-width. capH only sets the cubic control height, so
                // the capsule top lies below baseY - capH.
                2 -> {
                    // MICROPHONE — capsule with grille, holder and stand
                    val capW = s * 0.3f
                    val capH = s * 0.5f

                    // 1. Capsule
                    val capPath = Path().apply {
                        // Capsule: straight sides from -0.15s to +0.05s, a cubic dome on top and a
                        // shallower cubic cap below.
                        moveTo(baseX - capW, baseY + s * 0.05f)
                        lineTo(baseX - capW, baseY - s * 0.15f)
                        cubicTo(
                            baseX - capW, baseY - capH,
                            baseX + capW, baseY - capH,
                            baseX + capW, baseY - s * 0.15f
                        )
                        lineTo(baseX + capW, baseY + s * 0.05f)
                        cubicTo(
                            baseX + capW, baseY + s * 0.25f,
                            baseX - capW, baseY + s * 0.25f,
                            baseX - capW, baseY + s * 0.05f
                        )
                        close()
                    }
                    drawPath(capPath, c, style = bold)

                    // 2. Grille lines
                    val gw = capW * 0.65f
                    // Three grille lines at 65% of the capsule half-width, so they stay inside the
                    // outline.
                    drawLine(
                        color = c,
                        start = Offset(baseX - gw, baseY - s * 0.18f),
                        end = Offset(baseX + gw, baseY - s * 0.18f),
                        strokeWidth = sw * 0.6f
                    )
                    drawLine(
                        color = c,
                        start = Offset(baseX - gw, baseY - s * 0.04f),
                        end = Offset(baseX + gw, baseY - s * 0.04f),
                        strokeWidth = sw * 0.6f
                    )
                    drawLine(
                        color = c,
                        start = Offset(baseX - gw, baseY + s * 0.1f),
                        end = Offset(baseX + gw, baseY + s * 0.1f),
                        strokeWidth = sw * 0.6f
                    )

                    // 3. Holder bracket
                    val bracket = Path().apply {
                        // The bracket has no close(), so it strokes as an open U that wraps the
                        // lower capsule and stays open at the top.
                        moveTo(baseX - s * 0.38f, baseY - s * 0.05f)
                        lineTo(baseX - s * 0.38f, baseY + s * 0.2f)
                        cubicTo(
                            baseX - s * 0.38f, baseY + s * 0.5f,
                            baseX + s * 0.38f, baseY + s * 0.5f,
                            baseX + s * 0.38f, baseY + s * 0.2f
                        )
                        lineTo(baseX + s * 0.38f, baseY - s * 0.05f)
                    }
                    drawPath(bracket, c, style = bold)

                    // 4. Stand
                    drawLine(
                        color = c,
                        start = Offset(baseX, baseY + s * 0.45f),
                        end = Offset(baseX, baseY + s * 0.7f),
                        strokeWidth = sw
                    )
                    // Stand foot: a horizontal bar 0.5s wide at the bottom of the vertical stem.
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.25f, baseY + s * 0.7f),
                        end = Offset(baseX + s * 0.25f, baseY + s * 0.7f),
                        strokeWidth = sw
                    )
                }
                // The body runs along the down-left diagonal. pencilW shifts points by (±pencilW,
                // ±pencilW), which is perpendicular to that diagonal and gives the body its width.
                3 -> {
                    // PENCIL — diagonal body ending in a lead point
                    val pencilW = s * 0.18f
                    
                    val pencilPath = Path().apply {
                        moveTo(baseX + s * 0.3f - pencilW, baseY - s * 0.3f - pencilW)
                        lineTo(baseX + s * 0.3f + pencilW, baseY - s * 0.3f + pencilW)
                        lineTo(baseX - s * 0.15f + pencilW, baseY + s * 0.15f + pencilW) // Tip start
                        // The single lead point lies on the body's center line, where both tip
                        // edges meet.
                        lineTo(baseX - s * 0.5f, baseY + s * 0.5f) // Lead point
                        lineTo(baseX - s * 0.15f - pencilW, baseY + s * 0.15f - pencilW)
                        lineTo(baseX + s * 0.3f - pencilW, baseY - s * 0.3f - pencilW)
                        close()
                    }
                    drawPath(pencilPath, c, style = bold)

                    // Line where the tip starts
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.15f - pencilW, baseY + s * 0.15f - pencilW),
                        end = Offset(baseX - s * 0.15f + pencilW, baseY + s * 0.15f + pencilW),
                        strokeWidth = sw * 0.7f
                    )
                    // Band near the top end
                    drawLine(
                        color = c,
                        start = Offset(baseX + s * 0.15f - pencilW, baseY - s * 0.15f - pencilW),
                        end = Offset(baseX + s * 0.15f + pencilW, baseY - s * 0.15f + pencilW),
                        strokeWidth = sw * 0.7f
                    )
                }
                // The outline is four cubics, symmetric about the vertical axis, from the top
                // center at -0.65s to the point at +0.65s.
                4 -> {
                    // SHIELD with checkmark
                    val shieldPath = Path()
                    
                    shieldPath.apply {
                        // Top Center
                        moveTo(baseX, baseY - s * 0.65f)
                        
                        // Top Right Curve
                        cubicTo(
                            baseX + s * 0.35f, baseY - s * 0.65f,
                            baseX + s * 0.55f, baseY - s * 0.5f,
                            baseX + s * 0.55f, baseY - s * 0.2f
                        )
                        
                        // Bottom Right Curve (Tapering to point)
                        cubicTo(
                            baseX + s * 0.55f, baseY + s * 0.1f,
                            baseX + s * 0.3f, baseY + s * 0.4f,
                            baseX, baseY + s * 0.65f
                        )
                        
                        // Bottom Left Curve (Mirror)
                        cubicTo(
                            baseX - s * 0.3f, baseY + s * 0.4f,
                            baseX - s * 0.55f, baseY + s * 0.1f,
                            baseX - s * 0.55f, baseY - s * 0.2f
                        )
                        
                        // Top Left Curve (Mirror)
                        cubicTo(
                            baseX - s * 0.55f, baseY - s * 0.5f,
                            baseX - s * 0.35f, baseY - s * 0.65f,
                            baseX, baseY - s * 0.65f // Back to Top
                        )
                        close()
                    }
                    // Use stroke instead of fill
                    drawPath(
                        path = shieldPath,
                        color = c,
                        style = bold
                    )
                    
                    // Inner checkmark (Thicker)
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.18f, baseY),
                        end = Offset(baseX - s * 0.02f, baseY + s * 0.18f),
                        strokeWidth = sw * 1.1f
                    )
                    // The checkmark's long stroke starts where the short one ends, so the two
                    // lines share a vertex.
                    drawLine(
                        color = c,
                        start = Offset(baseX - s * 0.02f, baseY + s * 0.18f),
                        end = Offset(baseX + s * 0.22f, baseY - s * 0.15f),
                        strokeWidth = sw * 1.1f
                    )
                }
            }
        }
    }
}

/**
 * Same as StoreBackground with screenIndex 0: the arc center is fixed at 0.15 of the width and
 * 0.48 of the height.
 */
@Composable
fun AuroraBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    StoreBackground(modifier, 0, content)
}
