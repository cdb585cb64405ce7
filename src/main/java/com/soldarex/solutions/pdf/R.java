package com.soldarex.solutions.pdf;

public final class R {
  private R() {}
}
