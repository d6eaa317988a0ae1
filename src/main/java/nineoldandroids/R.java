package nineoldandroids;

public final class R {
}
