/*
 * Pushes the held PhotoGalleryFragment onto a FragmentPresenter under the fixed name
 * photo_gallery.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.FragmentPresenter

internal class OpenGalleryPresenterAction(
  private val photoGalleryFragment: PhotoGalleryFragment,
) : (FragmentPresenter) -> Unit {
  override fun invoke(presenter: FragmentPresenter) {
    presenter.pushFragment(photoGalleryFragment, "photo_gallery")
  }
}
