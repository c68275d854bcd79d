// Stand-in for the host platform: a picture carousel.
package kd.bos.form.control;

public class CarouselFigure extends Control {}
