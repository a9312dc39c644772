/*
 * Models a laid-out display tree as a sealed hierarchy: a Styling container holds child items and
 * layout options, while Text, Image and Rectangle are leaves with a measured Size, and Spacer
 * carries nothing. The four non-Spacer variants implement EvaluationNamespace through get, which
 * answers names such as "width" and "height" so expressions can read measured values. Base-class
 * getters match exhaustively over every variant, and limitHeight returns a new copy rather than
 * changing the receiver.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.text.SpannableString
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FloatSide
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.appconfig.n3k.RectangleNode
import fi.selbenix.common.appconfig.n3k.StylingContentNode
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

sealed class DisplayItem {
	/**
	 * anchor is the only var, so it can change after construction without copy; being a
	 * constructor property, it still counts in equals and hashCode.
	 */
	data class Styling(
		var anchor: String?,
		val backgroundColor: DisplayColorVariants,
		val bindings: List<Map<String, ExpressionTreeNode>>,
		val borderColor: DisplayColorVariants?,
		val borderWidth: Double?,
		val childLayout: ChildLayout,
		val cornerRadius: Double,
		val children: List<DisplayItem>,
		val columnSpan: Int,
		val float: FloatSide?,
		val height: Double?,
		val id: String?,
		val listLayoutStyle: NewsListCellLayoutStyle?,
		val maxY: ExpressionTreeNode?,
		val minHeight: ExpressionTreeNode?,
		val padding: EdgeInsets,
		val positionSwitch: List<StylingContentNode.ConditionalPositionNode>?,
		val scrollBackground: DisplayColorVariants?,
		val shadow: DisplayShadow?,
		val sizingNames: Map<String, Any?> = mapOf(),
		val squeezeOrder: List<String>,
		override val tapTarget: Any?,
		val width: Double?,
		val x: ExpressionTreeNode?,
		val y: ExpressionTreeNode?
	): DisplayItem(), EvaluationNamespace {
		/**
		 * width and height are optional fixed Doubles and may give null, while x and y give the
		 * unevaluated ExpressionTreeNode rather than a number; any other name gives null.
		 */
		override fun get(name: String): Any? = when(name) {
			"width" -> width
			"height" -> height
			"x" -> x
			"y" -> y
			else -> null
		}

		/**
		 * Children are either stacked vertically or flowed horizontally with the given
		 * FlowAlignment.
		 */
		sealed class ChildLayout {
			object LinearVertical : ChildLayout()
			data class FlowHorizontal(val flowAlignment: FlowAlignment) : ChildLayout()
		}
	}

	data class Text(
		val backgroundColor: DisplayColorVariants,
		val id: String?,
		val firstBaseline: ExpressionTreeNode?,
		val fontDescriptor: FontDescriptor,
		val foregroundColor: DisplayColorVariants,
		val letterSpacing: Double,
		val lineHeightMultiplier: Double,
		val lineSpacing: Double,
		val midY: ExpressionTreeNode?,
		val padding: EdgeInsets,
		val positionSwitch: List<TextNode.ConditionalPositionNode>?,
		val size: Size,
		override val tapTarget: Any?,
		val spannableString: SpannableString,
		val textFirstBaseline: Double,
		val textLastBaseline: Double,
		val x: ExpressionTreeNode?,
		val y: ExpressionTreeNode?
	) : DisplayItem(), EvaluationNamespace {
		/**
		 * Padded names add the padding's size to the measured size, so a width of 100.0 with a
		 * padding width of 16.0 gives 116.0 for "widthWithPadding".
		 */
		override fun get(name: String): Any? = when (name) {
			"width" -> size.width
			"height" -> size.height
			"widthWithPadding" -> size.width + padding.width
			"heightWithPadding" -> size.height + padding.height
			else -> null
		}
	}

	data class Image(
		val backgroundColor: DisplayColorVariants,
		val content: ImageContent,
		val id: String?,
		val midY: ExpressionTreeNode?,
		val mode: ImageNode.Mode,
		val imageCrop: ImageNode.Crop,
		val padding: EdgeInsets,
		val positionSwitch: List<ImageNode.ConditionalPositionNode>?,
		val size: Size,
		val sizeParameters: ImageNode.SizeParameters,
		override val tapTarget: Any?,
		val x: ExpressionTreeNode?,
		val y: ExpressionTreeNode?
	) : DisplayItem(), EvaluationNamespace {

		/**
		 * Non-null only for Drawable content; url is then null, so with two content kinds exactly
		 * one of the two getters is set.
		 */
		val image: Drawable?
			get() = when (content) {
				is ImageContent.Image -> content.image
				else -> null
			}

		val url: java.net.URL?
			get() = when (content) {
				is ImageContent.URL -> content.url
				else -> null
			}

		sealed class ImageContent {
			data class Image(val image: Drawable) : ImageContent()
			data class URL(val url: java.net.URL) : ImageContent()
		}

		/**
		 * Only the bare size is answered here; padded names give null, unlike in Text.
		 */
		override fun get(name: String): Any? = when (name) {
			"width" -> size.width
			"height" -> size.height
			else -> null
		}
	}

	data class Rectangle(
		val background: Background,
		val id: String?,
		val midY: ExpressionTreeNode?,
		val positionSwitch: List<RectangleNode.ConditionalPositionNode>?,
		val size: Size,
		override val tapTarget: Any?,
		val x: ExpressionTreeNode?,
		val y: ExpressionTreeNode?
	) : DisplayItem(), EvaluationNamespace {
		/**
		 * The fill is either a solid color variant or a gradient.
		 */
		sealed class Background {
			data class Color(val color: DisplayColorVariants) : Background()
			data class Gradient(val gradient: DisplayGradient) : Background()
		}

		override fun get(name: String): Any? = when (name) {
			"width" -> size.width
			"height" -> size.height
			else -> null
		}
	}

	/**
	 * A singleton with no id, size or tap target, so nodeId and nodeSize give null for it.
	 */
	object Spacer : DisplayItem() {
		override val tapTarget: Any? get() = null
	}

	/**
	 * Typed Any?, so the value is not interpreted here; Spacer always gives null.
	 */
	abstract val tapTarget: Any?

	val nodeId: String?
		get() = when(this) {
			is Text -> id
			is Image -> id
			is Rectangle -> id
			is Styling -> id
			is Spacer -> null
		}

	/**
	 * Styling has no Size of its own and gives null like Spacer; its optional width and height are
	 * read through get instead.
	 */
	val nodeSize: Size?
		get() = when(this) {
			is Text -> size
			is Image -> size
			is Rectangle -> size
			is Styling -> null
			is Spacer -> null
		}

	// Clamps the height into [0, maxHeight]; spacers and stylings are returned unchanged.
	fun limitHeight(maxHeight: Double): DisplayItem =
		when (this) {
			is Spacer -> this
			is Image -> copy(
				size = Size(size.width, maxOf(0.0, minOf(size.height, maxHeight)))
			)
			is Rectangle -> copy(
				size = Size(size.width, maxOf(0.0, minOf(size.height, maxHeight)))
			)
			is Styling -> this
			is Text -> copy(
				size = Size(size.width, maxOf(0.0, minOf(size.height, maxHeight)))
			)
		}
}
