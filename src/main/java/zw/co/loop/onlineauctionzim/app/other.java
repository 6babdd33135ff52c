package zw.co.loop.onlineauctionzim.app;

public class other {
}
