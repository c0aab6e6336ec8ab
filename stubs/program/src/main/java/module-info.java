// Stand-in for the program library; nothing of it is used, so it holds no package.
module com.calnolio.program {
}
