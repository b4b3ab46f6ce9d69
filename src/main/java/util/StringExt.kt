package util

fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()
