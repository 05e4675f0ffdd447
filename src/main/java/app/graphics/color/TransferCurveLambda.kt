/*
 * Kind 0 clamps the input to the space's bounds before applying the base inverse transfer; any
 * other kind clamps the base transfer's output instead.
 */
package app.graphics.color

internal class TransferCurveLambda(

    private val curve: RgbColorSpace,
    private val kind: Int,
) : Function1<Double, Double> {
    override fun invoke(d: Double): Double = when (kind) {
        0 -> curve.baseInverseTransfer.evaluate(d.coerceIn(curve.lowerBound, curve.upperBound))
        else -> curve.baseTransfer.evaluate(d).coerceIn(curve.lowerBound, curve.upperBound)
    }
}
