package app.graphics.color

import app.connection.ui.hf

internal class TransferCurveLambda(

    private val curve: RgbColorSpace,
    private val kind: Int,
) : Function1<Double, Double> {
    /**
     * Kind 0 bounds the input before the inverse curve; other kinds bound the curve's output.
     */
    override fun invoke(d: Double): Double = when (kind) {
        0 -> curve.baseInverseTransfer.evaluate(hf.b(d, curve.lowerBound, curve.upperBound))
        else -> hf.b(curve.baseTransfer.evaluate(d), curve.lowerBound, curve.upperBound)
    }
}
