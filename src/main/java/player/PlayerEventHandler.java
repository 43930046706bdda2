package player;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import f4.g1_2;
import f4.i1_2;
import f4.m_2;
import f4.v0_2;

import g4.e1_2;
import g4.f1_2;

import h5.g0_2;
import h5.r_2;
import h5.u_2;
import h5.y_2;
import h5.z_2;

import java.io.IOException;
import java.util.List;

/**
 * Abstract base that meets the f1_2 and g0_2 contracts by forwarding every callback to a static
 * helper with this as the first argument. Of the Player methods, only setSize is implemented here,
 * so subclasses must supply the rest and override only the callbacks they handle.
 */
public abstract class PlayerEventHandler implements Player, f1_2, g0_2 {

    @Override
    public void r(f1_2.a_2 eventTime, Surface surface) {
        e1_2.O(this, eventTime, surface);
    }

    @Override
    public void r0(f1_2.a_2 eventTime, int first, int second, int third, float factor) {
        e1_2.g0(this, eventTime, first, second, third, factor);
    }

    @Override
    public void A(f1_2.a_2 eventTime, String errorMessage) {
        e1_2.a0(this, eventTime, errorMessage);
    }

    @Override
    public void A0(f1_2.a_2 eventTime, boolean flag, int value) {
        e1_2.G(this, eventTime, flag, value);
    }

    /**
     * Callbacks keyed by window index and media period id (B, G0, H, I0, l0, o) go to z_2; every
     * other callback goes to e1_2.
     */
    @Override
    public void B(int windowIndex, y_2.a_2 mediaPeriodId, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        z_2.c(this, windowIndex, mediaPeriodId, mediaSourceInfo, mediaLoadData);
    }

    /**
     * B0 and i0 have the same parameters but reach different helpers, a and Z, so they must not be
     * matched by signature alone.
     */
    @Override
    public void B0(f1_2.a_2 eventTime, String errorMessage, long time) {
        e1_2.a(this, eventTime, errorMessage, time);
    }

    @Override
    public void C0(f1_2.a_2 eventTime) {
        e1_2.r(this, eventTime);
    }

    @Override
    public void D(f1_2.a_2 eventTime, v0_2 mediaItem, int reason) {
        e1_2.E(this, eventTime, mediaItem, reason);
    }

    @Override
    public void D0(f1_2.a_2 eventTime, int value) {
        e1_2.W(this, eventTime, value);
    }

    /**
     * E and Q0 share parameters yet forward to k and l respectively.
     */
    @Override
    public void E(f1_2.a_2 eventTime, int value, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.k(this, eventTime, value, decoderData);
    }

    @Override
    public void E0(f1_2.a_2 eventTime, Exception exception) {
        e1_2.t(this, eventTime, exception);
    }

    @Override
    public void G(f1_2.a_2 eventTime, u_2 mediaLoadData) {
        e1_2.o(this, eventTime, mediaLoadData);
    }

    @Override
    public void G0(int windowIndex, y_2.a_2 mediaPeriodId, u_2 mediaLoadData) {
        z_2.a(this, windowIndex, mediaPeriodId, mediaLoadData);
    }

    @Override
    public void H(int windowIndex, y_2.a_2 mediaPeriodId, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        z_2.b(this, windowIndex, mediaPeriodId, mediaSourceInfo, mediaLoadData);
    }

    @Override
    public void H0(f1_2.a_2 eventTime, int value, long time) {
        e1_2.v(this, eventTime, value, time);
    }

    @Override
    public void I(f1_2.a_2 eventTime, boolean flag) {
        e1_2.y(this, eventTime, flag);
    }

    @Override
    public void I0(int windowIndex, y_2.a_2 mediaPeriodId, u_2 mediaLoadData) {
        z_2.f(this, windowIndex, mediaPeriodId, mediaLoadData);
    }

    @Override
    public void J(f1_2.a_2 eventTime, boolean flag) {
        e1_2.S(this, eventTime, flag);
    }

    @Override
    public void J0(f1_2.a_2 eventTime, u_2 mediaLoadData) {
        e1_2.Y(this, eventTime, mediaLoadData);
    }

    /**
     * L, m0, t and N0 all take only decoderData, yet forward to c, c0, d and b0 respectively; keep
     * each pairing as written.
     */
    @Override
    public void L(f1_2.a_2 eventTime, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.c(this, eventTime, decoderData);
    }


    @Override
    public void M0(f1_2.a_2 eventTime, boolean flag) {
        e1_2.D(this, eventTime, flag);
    }

    @Override
    public void N0(f1_2.a_2 eventTime, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.b0(this, eventTime, decoderData);
    }

    @Override
    public void O0(f1_2.a_2 eventTime) {
        e1_2.u(this, eventTime);
    }

    /**
     * P and T both take a Format but reach e0 and e respectively; swapping them would silently
     * cross the events.
     */
    @Override
    public void P(f1_2.a_2 eventTime, Format format) {
        e1_2.e0(this, eventTime, format);
    }

    /**
     * P0 and t0 share parameters yet forward to i and j respectively.
     */
    @Override
    public void P0(f1_2.a_2 eventTime, int value, long time, long otherTime) {
        e1_2.i(this, eventTime, value, time, otherTime);
    }

    @Override
    public void Q(f1_2.a_2 eventTime, g1_2 playbackParameters) {
        e1_2.H(this, eventTime, playbackParameters);
    }

    @Override
    public void Q0(f1_2.a_2 eventTime, int value, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.l(this, eventTime, value, decoderData);
    }

    @Override
    public void R0(f1_2.a_2 eventTime, int playbackState) {
        e1_2.N(this, eventTime, playbackState);
    }

    @Override
    public void S(f1_2.a_2 eventTime, m_2 playbackException) {
        e1_2.K(this, eventTime, playbackException);
    }

    @Override
    public void T(f1_2.a_2 eventTime, Format format) {
        e1_2.e(this, eventTime, format);
    }

    @Override
    public void T0(f1_2.a_2 eventTime, int first, int second) {
        e1_2.V(this, eventTime, first, second);
    }

    /**
     * U, V0 and h share parameters yet forward to C, z and A respectively.
     */
    @Override
    public void U(f1_2.a_2 eventTime, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        e1_2.C(this, eventTime, mediaSourceInfo, mediaLoadData);
    }

    @Override
    public void U0(f1_2.a_2 eventTime) {
        e1_2.q(this, eventTime);
    }

    @Override
    public void V0(f1_2.a_2 eventTime, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        e1_2.z(this, eventTime, mediaSourceInfo, mediaLoadData);
    }

    @Override
    public void W(f1_2.a_2 eventTime, int value) {
        e1_2.I(this, eventTime, value);
    }

    @Override
    public void W0(f1_2.a_2 eventTime, boolean flag) {
        e1_2.T(this, eventTime, flag);
    }

    @Override
    public void X(f1_2.a_2 eventTime) {
        e1_2.L(this, eventTime);
    }

    @Override
    public void X0(f1_2.a_2 eventTime, boolean flag) {
        e1_2.x(this, eventTime, flag);
    }

    @Override
    public void Y0(f1_2.a_2 eventTime) {
        e1_2.s(this, eventTime);
    }

    @Override
    public void a0(f1_2.a_2 eventTime, float factor) {
        e1_2.h0(this, eventTime, factor);
    }

    /**
     * The IOException is passed to the helper as an argument, not thrown, so this callback returns
     * normally.
     */
    @Override
    public void a1(f1_2.a_2 eventTime, r_2 mediaSourceInfo, u_2 mediaLoadData, IOException ioException, boolean flag) {
        e1_2.B(this, eventTime, mediaSourceInfo, mediaLoadData, ioException, flag);
    }

    @Override
    public void c0(f1_2.a_2 eventTime, long time) {
        e1_2.g(this, eventTime, time);
    }

    @Override
    public void f0(f1_2.a_2 eventTime) {
        e1_2.p(this, eventTime);
    }

    @Override
    public void g(f1_2.a_2 eventTime, long time, int value) {
        e1_2.d0(this, eventTime, time, value);
    }

    @Override
    public void g0(f1_2.a_2 eventTime, Exception exception) {
        e1_2.h(this, eventTime, exception);
    }

    @Override
    public void h(f1_2.a_2 eventTime, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        e1_2.A(this, eventTime, mediaSourceInfo, mediaLoadData);
    }

    /**
     * Size changes are ignored here unless a subclass overrides this method.
     */
    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void i(f1_2.a_2 eventTime, int value, Format format) {
        e1_2.n(this, eventTime, value, format);
    }

    @Override
    public void i0(f1_2.a_2 eventTime, String errorMessage, long time) {
        e1_2.Z(this, eventTime, errorMessage, time);
    }

    @Override
    public void j0(f1_2.a_2 eventTime) {
        e1_2.Q(this, eventTime);
    }

    @Override
    public void l0(int windowIndex, y_2.a_2 mediaPeriodId, r_2 mediaSourceInfo, u_2 mediaLoadData) {
        z_2.e(this, windowIndex, mediaPeriodId, mediaSourceInfo, mediaLoadData);
    }

    @Override
    public void m0(f1_2.a_2 eventTime, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.c0(this, eventTime, decoderData);
    }

    @Override
    public void n0(f1_2.a_2 eventTime, int value) {
        e1_2.P(this, eventTime, value);
    }

    @Override
    public void o(int windowIndex, y_2.a_2 mediaPeriodId, r_2 mediaSourceInfo, u_2 mediaLoadData, IOException ioException, boolean flag) {
        z_2.d(this, windowIndex, mediaPeriodId, mediaSourceInfo, mediaLoadData, ioException, flag);
    }

    /**
     * p0 and w0 both take a Format and counters but reach f0 and f respectively.
     */
    @Override
    public void p0(f1_2.a_2 eventTime, Format format, com.google.android.exoplayer2.decoder.g_2 decoderCounters) {
        e1_2.f0(this, eventTime, format, decoderCounters);
    }


    @Override
    public void q(f1_2.a_2 eventTime) {
        e1_2.R(this, eventTime);
    }



    @Override
    public void s0(f1_2.a_2 eventTime, Metadata metadata) {
        e1_2.F(this, eventTime, metadata);
    }

    @Override
    public void t(f1_2.a_2 eventTime, com.google.android.exoplayer2.decoder.d_2 decoderData) {
        e1_2.d(this, eventTime, decoderData);
    }

    @Override
    public void t0(f1_2.a_2 eventTime, int value, long time, long otherTime) {
        e1_2.j(this, eventTime, value, time, otherTime);
    }

    /**
     * The raw List is passed to the helper unchecked.
     */
    @Override
    public void u(f1_2.a_2 eventTime, List list) {
        e1_2.U(this, eventTime, list);
    }

    @Override
    public void u0(f1_2.a_2 eventTime, boolean flag, int value) {
        e1_2.M(this, eventTime, flag, value);
    }

    @Override
    public void w(f1_2.a_2 eventTime, int value) {
        e1_2.J(this, eventTime, value);
    }

    @Override
    public void w0(f1_2.a_2 eventTime, Format format, com.google.android.exoplayer2.decoder.g_2 decoderCounters) {
        e1_2.f(this, eventTime, format, decoderCounters);
    }

    @Override
    public void x(f1_2.a_2 eventTime, String decoderName) {
        e1_2.b(this, eventTime, decoderName);
    }

    /**
     * Unlike the others, this callback receives the player and an event set instead of a single
     * eventTime.
     */
    @Override
    public void y0(i1_2 player, f1_2.b_2 events) {
        e1_2.w(this, player, events);
    }

    @Override
    public void z(f1_2.a_2 eventTime, TrackGroupArray trackGroupArray, y5.k_2 trackSelectionArray) {
        e1_2.X(this, eventTime, trackGroupArray, trackSelectionArray);
    }

    @Override
    public void z0(f1_2.a_2 eventTime, int value, String errorMessage, long time) {
        e1_2.m(this, eventTime, value, errorMessage, time);
    }
}
